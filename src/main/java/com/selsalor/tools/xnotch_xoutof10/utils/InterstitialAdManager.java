package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.selsalor.tools.xnotch_xoutof10.R;

public final class InterstitialAdManager {

    private Context context;
    private com.google.android.gms.ads.g interstitialAd;
    private c_2 adRequest;

    public InterstitialAdManager(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new ad object and drops any earlier one. The c() callback asks for a
     * fresh ad through loadRequest.
     */
    public final void loadAd() {
        interstitialAd = new com.google.android.gms.ads.g(context);
        interstitialAd.a(context.getResources().getString(R.string.popup_ad_unit_id));
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public final void c() {
                loadRequest();
            }
        });
        loadRequest();
    }

    public final boolean showAd() {
        boolean showed_ad = false;
        // Only show the ad when it has finished loading
        if (!AppUtils.isProVersion(context) && interstitialAd != null && interstitialAd.a.a()) {
            interstitialAd.a();
            showed_ad = true;
        }
        return showed_ad;
    }

    /**
     * Needs loadAd to have created interstitialAd first, or this throws NullPointerException.
     */
    public final void loadRequest() {
        adRequest = new c_2.a_2().a();
        interstitialAd.a(adRequest);
    }
}
