/*
 * Connects the shared SliderBar to a MainSliderListener. Drag levels go to onSliderChanged and
 * taps go to onSliderReleased. Each call passes this view, so one listener can tell several
 * sliders apart.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * The panel's main slider (brightness or media volume). Dragging reports the level; a tap reports
 * a release, which opens the sub panel.
 */
public class MyViewBG extends SliderBar {

    public interface MainSliderListener {
        void onSliderChanged(MyViewBG view, int progress);

        void onSliderReleased(MyViewBG view);
    }

    private MainSliderListener listener;

    public MyViewBG(Context context) {
        super(context);
    }

    public MyViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isVolume chooses the tick rule in SliderBar.moveTo; a null vibrator or listener only means
     * no vibration or no reports.
     */
    public void setup(MainSliderListener listener, boolean isVolume, Vibrator vibrator) {
        this.listener = listener;
        this.isVolume = isVolume;
        this.vibrator = vibrator;
    }

    @Override
    void onLevelChanged(int level) {
        if (listener != null) listener.onSliderChanged(this, level);
    }

    @Override
    void onTap() {
        if (listener != null) listener.onSliderReleased(this);
    }
}
