/*
 * Checks the splash screen's routing, and AppUtils.hasAllPermissions, against five grants set
 * through Robolectric shadows: notification listener access, storage, camera, drawing over other
 * apps and writing settings. launch builds a fresh splash each time and returns the class it
 * started, so a test can change state between launches.
 */
package com.selsalor.tools.xnotch_xoutof10;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.selsalor.tools.xnotch_xoutof10.activity.HomeButtonActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.IntroActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.RequestPermissionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.SplashActivity;
import com.selsalor.tools.xnotch_xoutof10.service.RemoteControllerService;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // Fails if the splash started nothing.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Each grant that hasAllPermissions checks; index 0..4. */
    private void grant(int grant, boolean granted) {
        switch (grant) {
            case 0:
                // Grant 0 lists the service component in enabled_notification_listeners; an empty
                // string removes it.
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                        granted ? new ComponentName(app, RemoteControllerService.class).flattenToString() : "");
                break;
            case 1:
            case 2:
                // Grants 1 and 2 are runtime permissions, granted or denied on the application's
                // shadow.
                String permission = grant == 1 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
                if (granted) {
                    shadowOf(app).grantPermissions(permission);
                } else {
                    shadowOf(app).denyPermissions(permission);
                }
                break;
            case 3:
                ShadowSettings.setCanDrawOverlays(granted);
                break;
            // Grant 4, or any index above 3, sets the write-settings app op; MODE_ERRORED refuses
            // it.
            default:
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                        Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        }
    }

    @Test
    public void splashRoutesByTutorialAndGrants() {
        // A fresh install has the tutorial flag at 0, so the splash opens the intro.
        assertEquals(IntroActivity.class.getName(), launch());

        PreferenceHelper.putInt(app, PreferenceHelper.tutorialKey, 1);
        // With the intro done but nothing granted, the permission screen comes next.
        assertEquals(RequestPermissionActivity.class.getName(), launch());

        for (int grant = 0; grant < 5; grant++) {
            grant(grant, true);
        }
        // Only all five grants together lead to HomeButtonActivity.
        assertEquals(HomeButtonActivity.class.getName(), launch());
    }

    @Test
    public void everyGrantIsNeeded() {
        for (int grant = 0; grant < 5; grant++) {
            grant(grant, true);
        }
        assertTrue(AppUtils.hasAllPermissions(app));
        // Revokes one grant at a time and restores it, so each one alone is shown to make the
        // check fail.
        for (int missing = 0; missing < 5; missing++) {
            grant(missing, false);
            assertFalse("grant " + missing, AppUtils.hasAllPermissions(app));
            grant(missing, true);
        }
    }
}
