package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdMob extras, which can't be had here: the targeting values
 * sent with an ad request.
 */
public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
