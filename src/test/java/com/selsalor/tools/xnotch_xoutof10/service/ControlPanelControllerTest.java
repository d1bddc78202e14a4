/*
 * Drives the landscape control panel through the controller and panel view that
 * HomeButtonAccessibility creates when it starts. Both are read out of the service by reflection
 * after every test creates the service. Tests click panel views or call the controller's slider
 * methods, then check the camera torch, audio streams, system settings, stored preferences and
 * started activities that Robolectric records. A camera is registered before the service is
 * created, and the torch controller is released after every test.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xnotch_xoutof10.b.FlashlightController;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The landscape panel, driven through the controller and views HomeButtonAccessibility binds. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraManager cameras;
    private HomeButtonAccessibility service;
    private ControlPanelController controller;
    private View panel;

    @Before
    public void openService() {
        // The camera has to exist before the service is built, since the panel's torch is set up
        // against the first camera.
        cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        service = Robolectric.buildService(HomeButtonAccessibility.class).create().get();
        // Neither object is exposed by the service, so both are read from its private fields by
        // name; renaming those fields breaks every test here.
        controller = ReflectionHelpers.getField(service, "landscapeController");
        panel = ReflectionHelpers.getField(service, "landscapePanel");
    }

    @After
    public void stopTorch() {
        // Releasing here keeps a strobe left running by one test from carrying on into the next.
        controller.torchController.release();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void torchTurnsOnAndOffAndLongPressOpensStrobe() {
        View flash = panel.findViewById(R.id.im_flash);
        flash.performClick();
        // Runs any work the click posted before the torch state is read.
        idle(0);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        flash.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        flash.performLongClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.main_level2_torch_config).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_app_view_main).getVisibility());
    }

    @Test
    public void strobeSliderStartsStrobeWithHalfPeriodFromLevel() throws Exception {
        // A level of 75 gives a 500 ms interval and a level of 0 gives 2000 ms. The strobe runs on
        // its own thread, so the loop waits up to 100 × 10 ms for it to start.
        controller.setStrobeRate(75);
        assertEquals(500, (int) ReflectionHelpers.getStaticField(FlashlightController.class, "strobeInterval"));
        for (int i = 0; i < 100 && !controller.torchController.running; i++) Thread.sleep(10);
        assertTrue(controller.torchController.running);
        controller.setStrobeRate(0);
        assertEquals(2000, (int) ReflectionHelpers.getStaticField(FlashlightController.class, "strobeInterval"));
    }

    @Test
    public void slidersSetVolumeAndBrightnessFromLevel() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // the opened panel's volume bar shows the media level (progress is the empty part)
        assertEquals(100 - audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / 15,
                (int) ReflectionHelpers.getField(panel.findViewById(R.id.view_v), "progress"));
        // 60 percent of the 15 music steps is 15 * 60 / 100 = 9 under integer division.
        controller.onSliderChanged((MyViewBG) panel.findViewById(R.id.view_v), 60);
        assertEquals(15 * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // each sub slider scales with its own stream's maximum (system: 7, music: 15)
        controller.onVolumeChanged((MyViewBG2) panel.findViewById(R.id.volume_system), 50);
        assertEquals(7 * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        // 40 percent of the 0–255 brightness range is 102, and setting it also switches brightness
        // to manual so the value takes effect.
        controller.onSliderChanged((MyViewBG) panel.findViewById(R.id.view_b), 40);
        assertEquals(40 * 255 / 100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void timeoutButtonSetsTimeoutThatReopenedPanelShowsAgain() throws Exception {
        // time_6 stores 600000 ms and time_2 stores 30000 ms. Clicking the chosen button again
        // clears the stored choice to 0 but leaves the timeout as it was.
        panel.findViewById(R.id.time_6).performClick();
        assertEquals(600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        panel.findViewById(R.id.time_2).performClick();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        panel.findViewById(R.id.time_2).performClick();   // the chosen one again: none chosen
        assertEquals(0, PreferenceHelper.getInt(app, PreferenceHelper.autoTimeOffKey));
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        panel.findViewById(R.id.time_6).performClick();
        // Reopening the panel must read back the stored choice, here 6 for time_6.
        ReflectionHelpers.callInstanceMethod(service, "showLandscapePanel");
        assertEquals(6, PreferenceHelper.getInt(app, PreferenceHelper.autoTimeOffKey));

        // The collapse broadcast reaches the service's receiver only after the looper idles, and
        // it marks the panel as hidden.
        app.sendBroadcast(new Intent(AppUtils.COLLAPSE_CONTROL_KEY));
        idle(0);
        assertFalse((Boolean) ReflectionHelpers.getField(service, "landscapePanelShown"));
    }

    @Test
    public void togglesCycleRingerModeAndRotation() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each click on im_data moves the ringer one step: normal, then vibrate, then silent.
        panel.findViewById(R.id.im_data).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        panel.findViewById(R.id.im_data).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        int rotation = Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Auto rotation flips between 0 and 1, so 1 - rotation is the expected value whichever way
        // it started.
        panel.findViewById(R.id.im_rotate).performClick();
        assertEquals(1 - rotation, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void calculatorWithoutChosenAppOpensChooser() {
        panel.findViewById(R.id.im_cal).performClick();
        // The launch is delayed, so 300 ms must pass before the started activity is recorded.
        idle(300);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityChooseAppDefault.class.getName(), started.getComponent().getClassName());
        assertEquals("calculator_default", started.getStringExtra("choose_app_default"));
    }

    /** A saved calculator or a home-layout app that was uninstalled opens nothing, and the service goes on. */
    @Test
    public void uninstalledAppsOpenNothing() {
        // The stored calculator entry ends with a package that is not installed. Neither the
        // calculator button nor launchApp may start anything or throw.
        PreferenceHelper.putString(app, "calculator_default", "1-_-1.0-_-Calc-_-com.example.gone");
        panel.findViewById(R.id.im_cal).performClick();
        controller.launchApp("com.example.gone");
        idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
