/*
 * Drives the intro screen through all five slides by clicking the view whose content description
 * is "Next". On each slide it checks the page index, the text, a non-default typeface, a loaded
 * image and the root's background colour. It also checks that the tutorial flag is still 0 and the
 * activity still running. After the fifth click it expects the flag at 1, the intro finishing and
 * the permission screen started; a fresh splash screen then also goes straight to the permission
 * screen.
 */
package com.selsalor.tools.xnotch_xoutof10;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.activity.IntroActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.RequestPermissionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.SplashActivity;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void fiveSlidesThenTutorialStoredAndNextScreen() throws InterruptedException {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The first child of the content frame is the layout root, and its first child is taken as
        // the pager.
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches on description text, so the button is found
        // by its "Next" label; no match fails at get(0).
        root.findViewsWithText(found, "Next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View next = found.get(0);
        int[] texts = {R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3, R.string.tutorial_4, R.string.tutorial_5};
        int[] colours = {R.color.first_slide_background, R.color.second_slide_background, R.color.third_slide_background,
                R.color.fourth_slide_background, R.color.five_slide_background};
        assertEquals(5, pager.getAdapter().getCount());

        for (int slide = 0; slide < 5; slide++) {
            // Lets the page change from the previous click finish before anything is read.
            ShadowLooper.idleMainLooper();
            assertEquals(slide, pager.getCurrentItem());
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(slide).getView();
            TextView text = page.findViewById(R.id.intro_txt);
            assertEquals(intro.getString(texts[slide]), text.getText().toString());
            assertNotEquals(Typeface.DEFAULT, text.getTypeface());
            ImageView image = page.findViewById(R.id.intro_img);
            // Glide decodes the image on its own threads and hands it to the main looper.
            for (int wait = 0; wait < 100 && image.getDrawable() == null; wait++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(image.getDrawable());
            assertEquals(ContextCompat.getColor(intro, colours[slide]), ((ColorDrawable) root.getBackground()).getColor());
            // The flag stays 0 until the last Next click.
            assertEquals(0, PreferenceHelper.getInt(intro, PreferenceHelper.tutorialKey));
            assertFalse(intro.isFinishing());
            // On the fifth slide this click ends the intro instead of paging.
            next.performClick();
        }

        assertEquals(1, PreferenceHelper.getInt(intro, PreferenceHelper.tutorialKey));
        assertTrue(intro.isFinishing());
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The next launch skips the intro.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Preferences persist within the test, so the splash reads the 1 the intro stored.
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
