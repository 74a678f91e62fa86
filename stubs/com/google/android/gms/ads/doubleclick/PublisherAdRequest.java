package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Stand-in for Google Mobile Ads' publisher ad request, which can't be had here: the location and
 * extras an ad would be asked for with.
 */
public final class PublisherAdRequest {

    private final Location location;
    private final AdMobExtras extras;

    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        extras = builder.extras;
    }

    public static final class Builder {

        private Location location;
        private AdMobExtras extras;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            this.extras = extras;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
