package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google Mobile Ads' publisher ad view, which can't be had here. It is an empty view:
 * it takes the sizes, unit and requests it is given and serves no ad.
 */
public class PublisherAdView extends View {

    private AdSize[] adSizes;
    private String adUnitId;
    private PublisherAdRequest request;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
