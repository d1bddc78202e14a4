package com.google.android.gms.ads;

/**
 * A small stand-in for the ad service's AdRequest (com.google.android.gms.ads): a request for an
 * ad, made through its Builder. It carries nothing, as the stand-in never fetches ads.
 */
public class AdRequest {
    /** The "no ad to show" error that the stand-in reports for every request. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
