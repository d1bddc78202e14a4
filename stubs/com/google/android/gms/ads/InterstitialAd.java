package com.google.android.gms.ads;

import android.content.Context;

/**
 * A small stand-in for the ad service's InterstitialAd (com.google.android.gms.ads): a full-screen
 * ad that never loads. isLoaded() is always false, so show() is never reached with an ad.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * The request is ignored, so onAdLoaded never fires; the real class fetches an ad and then
     * calls it.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
