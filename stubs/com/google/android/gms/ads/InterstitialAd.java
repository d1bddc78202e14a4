package com.google.android.gms.ads;

import android.content.Context;

/**
 * A small stand-in for the ad service's InterstitialAd (com.google.android.gms.ads): a full-screen
 * ad that never loads. isLoaded() is always false, each loadAd tells the listener that no ad was
 * found, and show() has nothing to show.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
