package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A small stand-in for the ad service's banner AdView (com.google.android.gms.ads): an empty
 * FrameLayout that never has an ad to show, so its listener never hears of one.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * The request is ignored, where the real AdView fetches a banner and reports the result to its
     * listener.
     */
    public void loadAd(AdRequest request) {
    }
}
