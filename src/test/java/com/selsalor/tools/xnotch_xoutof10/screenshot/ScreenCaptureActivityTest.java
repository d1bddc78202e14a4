package com.selsalor.tools.xnotch_xoutof10.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureActivityTest {

    /** Robolectric gives no projection frame: the request is checked, and the saving runs on a bitmap. */
    @Test
    public void asksForTheCaptureAndKeepsTheScreenshotAsAnImageFile() {
        ActivityController<ScreenCaptureActivity> controller = Robolectric.buildActivity(ScreenCaptureActivity.class).create();
        ScreenCaptureActivity activity = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);

        AppUtils.setIntPreference(activity, AppUtils.SCREEN_SHOT_MUTE_KEY, 0);
        Bitmap screen = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        File file = activity.saveScreenshot(screen);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"),
                file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        assertTrue(file.length() > 0);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
