/*
 * Adapts SliderBar to a SubSliderListener and forwards each drag level as onVolumeChanged with
 * this view attached. The value is the 0..100 level from SliderBar, unconverted.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * A slider of a sub panel (one volume stream, or brightness): drawn and dragged as the main
 * slider, reporting the level to a SubSliderListener. A tap does nothing.
 */
public class MyViewBG2 extends SliderBar {

    public interface SubSliderListener {
        void onVolumeChanged(MyViewBG2 view, int volume);
    }

    private SubSliderListener subListener;

    public MyViewBG2(Context context) {
        super(context);
    }

    public MyViewBG2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, drags move the fill but report nothing; isVolume turns on the 15-step
     * ticks.
     */
    public void setup(SubSliderListener listener, boolean isVolume, Vibrator vibrator) {
        this.subListener = listener;
        this.isVolume = isVolume;
        this.vibrator = vibrator;
    }

    @Override
    void onLevelChanged(int level) {
        if (subListener != null) subListener.onVolumeChanged(this, level);
    }

    /**
     * Empty, so a tap only ends the gesture.
     */
    @Override
    void onTap() {
    }
}
