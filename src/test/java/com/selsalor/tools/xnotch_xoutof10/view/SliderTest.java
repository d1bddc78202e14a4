/*
 * Feeds synthetic touch sequences to a 50 by 200 MyViewBG and records what its listener hears. The
 * test checks the level formula, clamping at both ends, and that only a sequence without a move
 * counts as a release.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The slider rule: the fill follows the finger (top 100, bottom 0); a tap without a drag is a release. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * The first y is a DOWN, the last an UP, and any in between are MOVEs, 10 ms apart at x 10.
     */
    private static void touch(MyViewBG bar, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.onTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, ys[i], 0));
        }
    }

    @Test
    public void dragSetsTheLevelUnderTheFingerAndATapReleases() {
        MyViewBG bar = new MyViewBG(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 50, 200);
        bar.setup(new MyViewBG.MainSliderListener() {
            @Override
            public void onSliderChanged(MyViewBG view, int progress) {
                calls.add("level " + progress);
            }

            @Override
            public void onSliderReleased(MyViewBG view) {
                calls.add("released");
            }
        }, false, null);
        // A move to y 40 of 200 gives 100 - 40 * 100 / 200 = 80; the UP adds no further level.
        touch(bar, 100, 40, 40);
        // y -50, above the top, clamps to 100, and y 300, below the bottom, clamps to 0; neither
        // drag's UP reports a release.
        touch(bar, 100, -50, 300, 300);
        // A down and an up with no move between is a tap, so it releases even though y shifted by
        // one.
        touch(bar, 100, 101);
        assertEquals("[level 80, level 100, level 0, released]", calls.toString());
    }
}
