package com.google.android.gms.ads;

/**
 * A small stand-in for the ad service's AdRequest (com.google.android.gms.ads): a request for an
 * ad, made through its Builder. It carries nothing, as the stand-in never fetches ads.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
