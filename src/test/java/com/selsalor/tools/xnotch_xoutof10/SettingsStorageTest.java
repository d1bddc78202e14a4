/*
 * Writes values through the application context, with both AppUtils and PreferenceHelper, and
 * expects an activity's context to read them back. For night mode it also checks the reverse
 * direction. The test therefore holds the two helpers and the two contexts to one shared store.
 */
package com.selsalor.tools.xnotch_xoutof10;

import android.content.Context;

import com.selsalor.tools.xnotch_xoutof10.activity.HomeButtonActivity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    @Test
    public void valuesPutAreReadBackFromAnyComponent() {
        Context app = RuntimeEnvironment.getApplication();
        // Another component of the app, with its own context.
        Context screen = Robolectric.buildActivity(HomeButtonActivity.class).get();
        // 60 and false are the values before anything is written.
        assertEquals(60, AppUtils.getPanelHeight(screen));
        assertFalse(PreferenceHelper.isNightMode(screen));

        // The HEIGHT key written here is the one getPanelHeight reads, taking it from 60 to 80.
        AppUtils.setIntPreference(app, "com.selsalor.tools.xnotch_xoutof10.HEIGHT", 80);
        AppUtils.setStringPreference(app, AppUtils.BACKGROUND_PATH_KEY, "/sdcard/bg.png");
        PreferenceHelper.setNightMode(app, true);

        assertEquals(80, AppUtils.getPanelHeight(screen));
        assertEquals("/sdcard/bg.png", PreferenceHelper.getString(screen, AppUtils.BACKGROUND_PATH_KEY, ""));
        assertTrue(PreferenceHelper.isNightMode(screen));
        PreferenceHelper.setNightMode(screen, false);
        assertFalse(PreferenceHelper.isNightMode(app));
    }
}
