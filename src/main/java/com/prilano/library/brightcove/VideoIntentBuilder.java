/*
 * Collects the settings for a video screen and packs them into an Intent aimed at a class the
 * caller supplies. The public constructor stores the context, target class and layout, and sets
 * defaults: controls on, ad rules on, "http_ios" media delivery and MP4 for URL playback. Each
 * setter returns the same builder, so calls can be chained in any order. build() checks the
 * required values and then copies every field into extras under fixed string keys, which the
 * receiving activity must read back with the same keys.
 */
package com.prilano.library.brightcove;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brightcove.player.media.DeliveryType;

public final class VideoIntentBuilder {

    public static final String NAME = "VideoIntentBuilder";

    private Context mContext;
    private Class<?> mClass;
    private int mLayoutId;
    private long mBrightcoveId;
    private String mBrightcoveUrl;
    private String mToken;
    private boolean mHasControls;
    private String mCmsId;
    private boolean mHasAdRules;
    private String mAdZone;
    private String[] mAdExtras;
    private String mBrightcoveIdMediaDelivery;
    private DeliveryType mBrightcoveUrlDeliveryType;
    private boolean mIsDrm;

    /**
     * Private Constructor
     */
    private VideoIntentBuilder() {

    }

    /**
     * Nothing is checked here. A null context or class, or a layout id of 0, only fails later,
     * when build() is called.
     */
    public VideoIntentBuilder(Context context, Class<?> aClass, int layoutId) {
        this.mContext = context;
        this.mClass = aClass;
        this.mLayoutId = layoutId;
        this.mHasControls = true;
        this.mHasAdRules = true;
        this.mBrightcoveIdMediaDelivery = "http_ios";
        this.mBrightcoveUrlDeliveryType = DeliveryType.MP4;
    }

    /**
     * Any value other than "http", "http_ios" or "default" falls back to "http_ios". This includes
     * null, because equals is called on the literal. For example, "hls" is stored as "http_ios".
     */
    public VideoIntentBuilder brightcoveId(long brightcoveId, String token, String mediaDelivery) {
        mBrightcoveId = brightcoveId;
        mToken = token;
        if( "http".equals(mediaDelivery) || "http_ios".equals(mediaDelivery) || "default".equals(mediaDelivery) ) {
            mBrightcoveIdMediaDelivery = mediaDelivery;
        } else {
            mBrightcoveIdMediaDelivery = "http_ios";
        }
        return this;
    }

    public VideoIntentBuilder brightcoveUrl(String videoUrl, DeliveryType deliveryType) {
        // A null delivery type is reset to MP4, so the toString() call in build() gets a value
        // through this path.
        mBrightcoveUrlDeliveryType = (deliveryType== null) ? DeliveryType.MP4 : deliveryType;
        mBrightcoveUrl = videoUrl;
        return this;
    }

    public VideoIntentBuilder isDrm(boolean drm) {
        mIsDrm = drm;
        return this;
    }

    public VideoIntentBuilder hasControls(boolean hasControls) {
        mHasControls = hasControls;
        return this;
    }

    /**
     * If no extras are passed, Java supplies an empty array, not null.
     */
    public VideoIntentBuilder ads(boolean hasAds, String cmsId, String adZone, String... adExtras) {
        mHasAdRules = hasAds;
        mCmsId = cmsId;
        mAdZone = adZone;
        mAdExtras = adExtras;
        return this;
    }

    public Intent build() throws IllegalArgumentException {

        if (mContext == null) {
            throw new IllegalArgumentException(NAME+".build() :: 'context' is null");
        }

        if (mClass == null) {
            throw new IllegalArgumentException(NAME+".build() :: 'forClass' is null");
        }

        if (mLayoutId == 0) {
            throw new IllegalArgumentException(NAME+".build() :: 'layoutId' is not defined");
        }

        // At least one source must be usable: a non-zero id together with a non-empty token, or a
        // non-empty URL. For example, id 123 with token "" and a null URL throws, while id 0 with
        // a URL set passes.
        if ((mBrightcoveId == 0 || TextUtils.isEmpty(mToken)) && TextUtils.isEmpty(mBrightcoveUrl)) {
            throw new IllegalArgumentException(NAME+".build() :: 'brightcoveId' is 0 or 'token' is null or empty AND 'brightcoveUrl' is null or empty");
        }

        // Values that were never set are still written, as 0, false or null, so the reader finds
        // every key present.
        Intent intent = new Intent(mContext, mClass);
        intent.putExtra("layoutIdKey", mLayoutId);
        intent.putExtra("brightcoveIdKey", mBrightcoveId);
        intent.putExtra("brightcoveIdMediaDeliveryKey", mBrightcoveIdMediaDelivery);
        intent.putExtra("brightcoveUrlKey", mBrightcoveUrl);
        intent.putExtra("brightcoveUrlDeliveryTypeKey", mBrightcoveUrlDeliveryType.toString());
        intent.putExtra("tokenKey", mToken);
        intent.putExtra("isDrmKey", mIsDrm);
        intent.putExtra("hasControlsKey", mHasControls);
        intent.putExtra("cmsIdKey", mCmsId);
        intent.putExtra("hasAdRules", mHasAdRules);
        intent.putExtra("adzoneKey", mAdZone);
        intent.putExtra("adExtrasKey", mAdExtras);

        return intent;
    }
}
