package com.pelvolor.apps.mediaguide;

import com.google.android.gms.ads.AdView;

/**
 * A banner ad row: the banner view and the ad unit it was loaded for.
 */
public class AdHolder {

    private String adUnitId;
    private AdView adView;

    public AdHolder(String adUnitId, AdView adView) {
        this.adUnitId = adUnitId;
        this.adView = adView;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdView getAdView() {
        return adView;
    }
}
