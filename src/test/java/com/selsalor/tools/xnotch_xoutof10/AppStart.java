/*
 * Walks the app's start under Robolectric. It resolves the launcher activity, builds it through
 * setup and prints its visible texts, then follows the next activity that screen started. The walk
 * stops at no intent, an intent without a component, or a class already seen. It then seeds a
 * camera and brightness settings, enables the accessibility service in secure settings, calls
 * onServiceConnected through reflection and prints each window the window manager gained. main
 * runs the class through JUnitCore and exits 0 only when the run succeeded.
 */
package com.selsalor.tools.xnotch_xoutof10;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does (README: the start command): the launcher activity
 * from the manifest, then each screen it opens, printing each screen's class and the texts it shows;
 * then connects the accessibility service as Android does once a user turns it on, and prints the
 * windows it adds. Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Prints every failure's trace, so a failed run shows where it stopped.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity in this package that answers MAIN with the LAUNCHER category; a
        // manifest with none makes get(0) fail.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Reuses the launcher intent, so the first screen sees the action and category a launcher
        // would send.
        Intent intent = launcher.setClassName(app, info.activityInfo.name);
        List<String> seen = new ArrayList<>();
        // The seen list stops the walk when screens start each other in a loop.
        while (intent != null && intent.getComponent() != null && !seen.contains(intent.getComponent().getClassName())) {
            seen.add(intent.getComponent().getClassName());
            // setup drives create, start, resume and visible, so texts set in any of those steps
            // are printed.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs posted work so that texts set through the main looper appear.
            ShadowLooper.idleMainLooper();
            System.out.println("== screen " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            // Only the first activity each screen started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("-> opens " + intent);
            }
        }

        // A device has these settings and a camera from the start; Robolectric's host does not.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Mode 0 is manual brightness in Settings.System.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // The user turns the service on under Accessibility; Android then binds and connects it.
        WindowManager windowManager = (WindowManager) app.getSystemService(Application.WINDOW_SERVICE);
        // A snapshot of the views already added, so only the service's windows are listed below.
        List<View> before = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        ComponentName service = new ComponentName(app, HomeButtonAccessibility.class);
        // Lists the service as enabled, as the system setting does once the user turns it on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service.flattenToString());
        AccessibilityService accessibility = Robolectric.setupService(HomeButtonAccessibility.class);
        // onServiceConnected is protected in AccessibilityService, hence the reflection and
        // setAccessible.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility);
        ShadowLooper.idleMainLooper();
        System.out.println("== service " + service.getClassName() + " connected; windows:");
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (before.contains(view)) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Prints size, position and gravity from the window's layout params, and marks any
            // window that is not VISIBLE as hidden.
            System.out.println("window " + view.getClass().getSimpleName() + " " + params.width + "x" + params.height
                    + " at " + params.x + "," + params.y + " gravity " + params.gravity
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
    }

    private static void printTexts(View view) {
        // Invisible or gone subtrees are skipped whole, so their texts never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
