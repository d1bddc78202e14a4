/*
 * Tests the preference listeners of SettingsFragment on the gestures screen. They store the chosen
 * gesture actions, refuse some actions without the paid tier, and wait for the storage permission
 * and the write-settings grant where needed. Device admin is requested through LockActivity and
 * removed again. The fragment's listeners are called directly instead of through its list rows,
 * and each test starts with storage granted.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xnotch_xoutof10.activity.CustomDialog;
import com.selsalor.tools.xnotch_xoutof10.activity.LockActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.SettingsActivity;
import com.selsalor.tools.xnotch_xoutof10.service.AdminReceiver;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gestures screen: SettingsActivity with SettingsFragment, LockActivity, CustomDialog. */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Granted after setup, so a test can still deny it again before choosing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private void choose(String key, String value) {
        Preference preference = fragment.findPreference(key);
        // Passes the string value a list preference would hand over; this throws
        // NullPointerException if the key has no change listener.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void choicesAreStored() {
        // Without the storage grant the choice waits for the request's answer, then is stored.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose("click", "1");
        // While the grant is missing the stored touch action stays 0.
        assertEquals(0, AppUtils.getTouchAction(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 in the results array is PackageManager.PERMISSION_GRANTED, so the pending choice is
        // now written.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(1, AppUtils.getTouchAction(activity));
        // The summary shows the label of the chosen entry, not its number.
        assertEquals("Home", fragment.findPreference("click").getSummary());

        choose("swipe_down", "4");
        assertEquals(4, AppUtils.getSwipeDownAction(activity));
        assertEquals("Volume", fragment.findPreference("swipe_down").getSummary());
        // Screenshot mute reads as on by default, and clicking its row turns it off.
        assertTrue(AppUtils.isScreenShotMuted(activity));
        click("screen_shot_mute");
        assertFalse(AppUtils.isScreenShotMuted(activity));
    }

    @Test
    public void proActionsNeedThePaidTier() {
        // Actions 16 to 20 are refused without the paid tier: the value stays 0 and a toast asks
        // for the upgrade.
        for (int action = 16; action <= 20; action++) {
            choose("click", String.valueOf(action));
            assertEquals(0, AppUtils.getTouchAction(activity));
            assertEquals(activity.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
        }
        // A refused action opens no chooser either.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Writing 1 under this key is what makes the paid checks pass.
        AppUtils.setIntPreference(activity, "megavietbm_proversion@", 1);
        choose("long_click", "16");
        assertEquals(16, AppUtils.getLongTouchAction(activity));
        // Action 16 stores the choice and opens the app chooser, tagged for the long-touch
        // gesture.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChooseAppDefault.class.getName(), chooser.getComponent().getClassName());
        assertEquals("com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH_APP", chooser.getStringExtra("choose_app_default"));
    }

    private void setWriteSettingsGrant(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void screenOffMethodNeedsTheWriteSettingsGrant() {
        // MODE_ERRORED makes the write-settings grant read as absent.
        setWriteSettingsGrant(AppOpsManager.MODE_ERRORED);
        choose("lock_method", "0");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(5000, request.requestCode);
        // Until the grant comes back, the request is made with code 5000 and the lock method keeps
        // its earlier value of 1.
        assertEquals(1, AppUtils.getLockMethod(activity));
        setWriteSettingsGrant(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Even a cancelled result stores 0 once the grant is present, so the grant itself is
        // checked on return, not the result code.
        assertEquals(0, AppUtils.getLockMethod(activity));

        choose("lock_method", "1");
        assertEquals(1, AppUtils.getLockMethod(activity));
        choose("lock_method", "0");
        assertEquals(0, AppUtils.getLockMethod(activity));
        // With the grant present, method 0 is stored at once and no settings request is made.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deviceAdminIsAskedForThroughLockActivityAndRemoved() {
        click("start_device_admin");
        // The confirmation dialog is posted to the main looper, so it must be run before the
        // dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), request.intent.getComponent().getClassName());
        // The fragment starts LockActivity for a result with request code 9678.
        assertEquals(9678, request.requestCode);

        // Started intents are only recorded, so LockActivity is built here to follow the flow.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        IntentForResult ask = shadowOf(lock).getNextStartedActivityForResult();
        ComponentName admin = new ComponentName(lock, AdminReceiver.class);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(lock).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // An OK answer from the admin request finishes LockActivity.
        assertTrue(lock.isFinishing());

        shadowOf(activity.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        click("start_device_admin");
        // With the admin already active, the same row removes it instead of asking again.
        assertFalse(AppUtils.isAdminActive(activity));
    }

    @Test
    public void customDialogLeadsToLockActivity() {
        CustomDialog dialogScreen = Robolectric.buildActivity(CustomDialog.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LockActivity.class.getName(), shadowOf(dialogScreen).getNextStartedActivity().getComponent().getClassName());
        // CustomDialog shows its dialog on setup, and the positive button starts LockActivity and
        // finishes the screen.
        assertTrue(dialogScreen.isFinishing());
    }
}
