/*
 * Covers the control panel settings screen and the touch bar settings screen. Each test opens one
 * settings activity, finds its preference fragment by id and fires preference listeners or clicks.
 * It then reads the result back through AppUtils, the broadcasts the app recorded, or the next
 * activity the screen started. The background test also drives the DownloadImage picker to check
 * that a picked image is copied to a file whose path is stored.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.SeekBar;

import com.selsalor.tools.xnotch_xoutof10.ImageDowload.DownloadImage;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseApp;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xnotch_xoutof10.activity.CustomPositionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.RearrangeShortcutActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings2Activity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings3Activity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Control panel screen (Settings2Activity, DownloadImage) and touch bar screen (Settings3Activity). */
@RunWith(RobolectricTestRunner.class)
public class PanelAndTouchBarSettingsTest {
    /**
     * Prefix shared by the stored preference keys and the broadcast actions; keys and actions are
     * built by appending a suffix to it.
     */
    private static final String K = "com.selsalor.tools.xnotch_xoutof10.";
    private Activity activity;
    private PreferenceFragment fragment;

    /**
     * setup() runs the activity through create, start and resume, so the fragment exists and its
     * preference listeners are attached before any helper uses it. Each call replaces both fields,
     * so later helpers act on the newest screen.
     */
    private void open(Class<? extends Activity> screen, int fragmentId) {
        activity = Robolectric.buildActivity(screen).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * Calls the click listener directly instead of going through preference click dispatch, so a
     * preference with no listener fails here with a NullPointerException.
     */
    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Hands the new value straight to the change listener; whether the value is persisted is
     * decided by that listener, not by the preference.
     */
    private void change(String key, Object value) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Throws if nothing has been broadcast yet, because the index would be -1.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the slider in the newest dialog and confirms it. The main looper is then idled so that
     * any work the button posts runs before the caller reads the stored value.
     */
    private void setDialogSeekBar(int progress) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlPanelSettingsAreStoredAndBroadcast() {
        open(Settings2Activity.class, R.id.settings_fragment_2);
        change("color_night_mode", 0x80FF0000);
        assertEquals(0x80FF0000, AppUtils.getIntPreference(activity, K + "COLOR_NIGHT", 0));
        assertEquals(K + "update_night_mode_color", lastBroadcast().getAction());

        // Background mode "1" must also disable the custom background picker, so both the stored
        // mode and the enabled state are checked.
        change("background_mode", "1");
        assertEquals(1, AppUtils.getBackgroundMode(activity));
        assertFalse(fragment.findPreference("set_control_background").isEnabled());
        click("blur_background");
        setDialogSeekBar(40);
        assertEquals(40, AppUtils.getBlurRatio(activity));

        // One click on the lock screen switch stores false and sends a broadcast named after the
        // same key.
        click("show_in_lock_screen");
        assertFalse(AppUtils.isShowLock(activity));
        assertEquals(K + "show_in_lock_screen", lastBroadcast().getAction());

        click("open_app_shortcut");
        assertEquals(ActivityChooseApp.class.getName(), nextStarted());
        click("rearange_shortcut");
        assertEquals(RearrangeShortcutActivity.class.getName(), nextStarted());
        click("music_default");
        assertEquals(ActivityChooseAppAudio.class.getName(), nextStarted());
    }

    @Test
    public void pickedBackgroundImageIsKeptAndItsPathStored() throws Exception {
        open(Settings2Activity.class, R.id.settings_fragment_2);
        click("set_control_background");
        assertEquals(DownloadImage.class.getName(), nextStarted());

        // The picker is built as its own activity. Its startup asks for an image, and that request
        // is captured here so the result can be answered.
        DownloadImage picker = Robolectric.buildActivity(DownloadImage.class).setup().get();
        IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4};
        // Registering the stream makes the content resolver return these four bytes for the URI.
        // The bytes found at the stored path must match them, which proves the image was copied
        // rather than only referenced.
        shadowOf(picker.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));

        String path = AppUtils.getStringPreference(activity, AppUtils.BACKGROUND_PATH_KEY, "");
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(path)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void touchBarSettingsAreStoredAndBroadcast() {
        open(Settings3Activity.class, R.id.settings_fragment_3);
        // Unlike click(), performClick goes through the switch itself, so the toggle is persisted.
        // Reopening the screen then shows the stored value on a freshly built fragment.
        fragment.findPreference("disable").performClick(fragment.getPreferenceScreen());
        assertTrue(AppUtils.isDisabled(activity));
        assertTrue(lastBroadcast().getBooleanExtra(K + "DISABLE2", false));
        open(Settings3Activity.class, R.id.settings_fragment_3);
        assertTrue(((SwitchPreference) fragment.findPreference("disable")).isChecked());
        change("color", 0xFF00FF00);
        assertEquals(0xFF00FF00, AppUtils.getIntPreference(activity, K + "COLOR", 0));

        click("vibrate2");
        setDialogSeekBar(70);
        assertEquals(70, AppUtils.getVibrateDuration(activity));
        click("position");
        assertEquals(CustomPositionActivity.class.getName(), nextStarted());
    }
}
