/*
 * Replaces the smooth scroll with a LinearSmoothScroller whose time per pixel is 5 ms per inch
 * divided by the screen's dpi, so the list reaches the target position quickly.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/** A vertical LinearLayoutManager whose smooth scroll (to the playing queue row) runs faster. */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Lower values mean less time per pixel, so a faster scroll.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi each pixel takes about 0.0104 ms, so 1000 px of scrolling takes about
                // 10 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
