package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.selsalor.tools.xnotch_xoutof10.R;

public final class InterstitialAdManager {

    private Context context;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private AdRequest adRequest;

    public InterstitialAdManager(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new ad object and drops any earlier one. The onAdClosed() callback asks for a
     * fresh ad through loadRequest.
     */
    public final void loadAd() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.popup_ad_unit_id));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public final void onAdClosed() {
                loadRequest();
            }
        });
        loadRequest();
    }

    public final boolean showAd() {
        boolean showed_ad = false;
        // Only show the ad when it has finished loading
        if (!AppUtils.isProVersion(context) && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            showed_ad = true;
        }
        return showed_ad;
    }

    /**
     * Needs loadAd to have created interstitialAd first, or this throws NullPointerException.
     */
    public final void loadRequest() {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
