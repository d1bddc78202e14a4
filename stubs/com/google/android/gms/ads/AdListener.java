package com.google.android.gms.ads;

/**
 * A small stand-in for the ad service's AdListener (com.google.android.gms.ads): the callbacks an
 * ad view or interstitial reports to. Every body is empty; callers override what they need.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
