/*
 * Checks RequestPermissionActivity, which collects five grants and asks for each in the way the
 * platform requires. Storage and camera go through the runtime permission request, and
 * notification access, overlay and write settings go through their system settings screens. With
 * nothing granted the screen stays open and starts nothing by itself. Once every grant is in
 * place, coming back to the screen starts HomeButtonActivity and finishes.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.service.RemoteControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    @Test
    public void asksEachMissingGrantThroughThePlatform() {
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(activity.isFinishing());
        // Nothing is granted yet, so the screen neither finishes nor starts anything unasked.
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.perm_notification).performClick();
        // Notification listener access can only be turned on from system settings, so this row
        // opens that screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.perm_storage).performClick();
        // Storage and camera each use a runtime request naming that single permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.perm_camera).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.perm_overlay).performClick();
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay screen is aimed at this app through a "package:" data URI.
        assertEquals("package:" + activity.getPackageName(), overlay.getDataString());
        activity.findViewById(R.id.perm_write_settings).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void goesOnToTheMainScreenOnceAllIsGranted() {
        ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // Each grant is set in the form the platform reports it: runtime permissions here, then
        // the secure setting, the overlay flag and the app op.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Listing the flattened RemoteControllerService component marks its notification listener
        // enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, RemoteControllerService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // The user comes back from the last settings screen.
        controller.pause().resume();
        // The grants changed after setup, so only the onResume pass sees them; that is where the
        // screen moves on.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeButtonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
