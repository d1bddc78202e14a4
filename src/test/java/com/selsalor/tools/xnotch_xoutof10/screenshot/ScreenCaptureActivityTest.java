/*
 * Drives one ScreenCaptureActivity through its life under Robolectric: creation must start an
 * activity for result, saving a bitmap must leave one non-empty PNG under Pictures/Screenshots, a
 * cancelled result must finish it, and destroying it must stop its handler's looper thread. Every
 * step uses the same instance, so the handler field is read before destroy.
 */
package com.selsalor.tools.xnotch_xoutof10.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureActivityTest {

    /** Robolectric gives no projection frame: the request is checked, and the saving runs on a bitmap. */
    @Test
    public void asksForTheCaptureAndKeepsTheScreenshotAsAnImageFile() throws InterruptedException {
        ActivityController<ScreenCaptureActivity> controller = Robolectric.buildActivity(ScreenCaptureActivity.class).create();
        ScreenCaptureActivity activity = controller.get();
        // Takes the request the activity started during create; a null here means create started
        // nothing for result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);

        AppUtils.setIntPreference(activity, AppUtils.SCREEN_SHOT_MUTE_KEY, 0);
        // Any small ARGB_8888 bitmap will do, since the saving path is checked without a real
        // projection.
        Bitmap screen = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        activity.saveScreenshot(screen);
        // listFiles gives null if the folder was never made, so a failed save breaks the test
        // here.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertTrue(files[0].length() > 0);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // Closing the screen ends the thread that carried the capture callbacks.
        Handler handler = ReflectionHelpers.getField(activity, "handler");
        controller.destroy();
        // The join waits at most 2000 ms, so a thread that never stops fails the next check
        // instead of hanging the run.
        handler.getLooper().getThread().join(2000);
        assertFalse(handler.getLooper().getThread().isAlive());
    }
}
