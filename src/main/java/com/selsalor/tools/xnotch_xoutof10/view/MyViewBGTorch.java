/*
 * Adapts SliderBar to a StrobeSliderListener and passes each drag level straight on as the rate.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * The strobe speed slider of the torch sub panel: drawn and dragged as the main slider, reporting
 * the level (0 slowest .. 100 fastest) as the strobe rate. A tap does nothing.
 */
public class MyViewBGTorch extends SliderBar {

    public interface StrobeSliderListener {
        void setStrobeRate(int strobeRate);
    }

    private StrobeSliderListener strobeListener;

    public MyViewBGTorch(Context context) {
        super(context);
    }

    public MyViewBGTorch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Leaves isVolume false, so the vibrator ticks only when the level reaches 0 or 100.
     */
    public void setup(StrobeSliderListener listener, Vibrator vibrator) {
        this.strobeListener = listener;
        this.vibrator = vibrator;
    }

    @Override
    void onLevelChanged(int level) {
        if (strobeListener != null) strobeListener.setStrobeRate(level);
    }

    /**
     * Empty: a tap without dragging changes nothing.
     */
    @Override
    void onTap() {
    }
}
