package com.prilano.ad;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;

/**
 * Container to hold and display {@link PublisherAdView}. 
 *
 */
public final class PublisherAdViewContainer extends FrameLayout {
	/**
	 * Constant for logging purpose.
	 */
	public static final String NAME = "PublisherAdViewContainer";
	
	/**
	 * Ad unit that should be used to serve ads from Dfp
	 */
	private String mAdUnit;
	
	/**
	 * Location to attach to PublisherAdRequest
	 */
	private Location mLocation;
	
	/**
	 * Array of extras to attach to PublisherAdRequest
	 */
	private String[] mExtras;
	
	/**
	 * PublisherAdView to use to load and display ads
	 */
	private PublisherAdView mPublisherAdView;
	
	/**
	 * AdSizes to use to initialize PublisherAdView
	 */
	private AdSize[] mAdSizes;
	
	/**
	 * PublisherAdRequest to use as parameter to ask for an ad
	 */
	private PublisherAdRequest mPublisherAdRequest;
	
	/**
	 * Flag indicating if touches reach the ad; when false, any touch on the PublisherAdViewContainer is trapped
	 */
	private boolean mTouchEnabled = true;
	
	/**
	 * Ctr.
	 *
	 * @param context
	 */
	public PublisherAdViewContainer(Context context) {
		super(context);
	}

	/**
	 * Ctr.
	 *
	 * @param context
	 * @param attrs
	 */
	public PublisherAdViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ctr.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PublisherAdViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This method NEEDs to be call to destroy the AdView
	 * 
	 * Create:
	 * - calls this#destroy
	 * 
	 * Orientation/screen rotation:
	 * - calls this#destroy
	 *  
	 * onDestroy:
	 * - calls this#destroy
	 * 
	 * In other WORDS, any time the AdView might be destroyed please call this method.
	 */
	public void destroy() {
		// This removes every child, not only the ad view, before the ad view is destroyed.
		// Afterwards loadAd, pause and resume do nothing, and getPublisherAdView returns null
		// until createAd runs again.
		removeAllViews();
		
		if (mPublisherAdView != null) {
			mPublisherAdView.destroy();
			mPublisherAdView = null;
		}
	}
	
	/**
	 * Create a full-screen ad without location nor extras.
	 *
	 * @param adUnit Ad unit to use to serve ads from Dfp. If null or empty, will throw IAE
	 * @throws IllegalArgumentException if adUnit param is null|empty, or no suitable size can be found
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer createAdFullScreen(final String adUnit) throws IllegalArgumentException {
		if (TextUtils.isEmpty(adUnit)) {
			throw new IllegalArgumentException(NAME + ".create(adUnit) :: 'adUnit' is null or empty");
		}
		
		final FullScreenSize fullScreenSize = FullScreenSize.get(getContext());
		if (fullScreenSize == null) {
			throw new IllegalArgumentException(NAME + ".create(adUnit) :: Cannot find full-screen size. Is your context null?");
		}
		// The null fills the Location parameter and extras becomes an empty array. The overload
		// then repeats the adUnit and size checks.
		return createAdFullScreen(adUnit, null);
	}
    
	/**
	 * Create a full-screen ad
	 *
	 * @param adUnit Ad unit to use to serve ads from Dfp. If null or empty, will throw IAE
	 * @param location Any location to specify for later targeting purpose in Dfp. Can be null
	 * @param extras Add any extra parameters (separated by comma), like gender=man or gender=woman, etc. Can be null|empty
	 * @throws IllegalArgumentException if adUnit param is null|empty, or no suitable size can be found
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer createAdFullScreen(final String adUnit, final Location location, final String... extras) {
		if (TextUtils.isEmpty(adUnit)) {
			throw new IllegalArgumentException(NAME + ".create(adUnit, location, extras) :: 'adUnit' is null or empty");
		}
		
		final FullScreenSize fullScreenSize = FullScreenSize.get(getContext());
		if (fullScreenSize == null) {
			throw new IllegalArgumentException(NAME + ".create(adUnit) :: Cannot find full-screen size. Is your context null?");
		}
		// AdSize takes dp, matching the dp values FullScreenSize works in. For example, a 411x707
		// dp area yields 360x550.
		return createAd(adUnit, new AdSize[] { new AdSize(fullScreenSize.width, fullScreenSize.height) }, location, extras);
	}
	
	/**
	 * Create an ad (not necessary full-screen ad). Location is null and extras are empty
	 *
	 * @param adUnit Ad unit to use to serve ads from Dfp. If null or empty, will throw IAE
	 * @param adSize Dimension to display on screen
	 * @param adSizes Optional dimensions to display on screen
	 * @throws IllegalArgumentException if adUnit param is null|empty, or no suitable size can be found
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer createAd(final String adUnit, final AdSize adSize, final AdSize... adSizes) throws IllegalArgumentException {
		if (TextUtils.isEmpty(adUnit)) {
			throw new IllegalArgumentException(NAME + ".create(adUnit, adSize, sizes) :: 'adUnit' is null or empty");
		}
		// Only zero is rejected here, as in the array overload. A negative dimension is one of the
		// ads SDK's sizes worked out when shown (full width, automatic height, fluid).
		if (adSize == null || adSize.getWidth() == 0 || adSize.getHeight() == 0) {
			throw new IllegalArgumentException(NAME + ".create(adUnit, adSize, sizes) :: 'adSize' is null or empty");
		}
		final ArrayList<AdSize> adSizeList = new ArrayList<AdSize>();
		adSizeList.add(adSize);
		if (adSizes != null && adSizes.length > 0) {
			for (final AdSize optionalSize : adSizes) {
				// Null optional sizes are skipped. adSize always stays first in the list.
				if (optionalSize != null) {
					adSizeList.add(optionalSize);
				}
			}
		}
		// The null fills the Location parameter and extras becomes an empty array, so the request
		// carries an empty extras bundle.
		return createAd(adUnit, adSizeList.toArray(new AdSize[adSizeList.size()]), null);
	}
	
	/**
	 * Create an ad based on the dimensions provided
	 *
	 * @param adUnit Ad unit to use to serve ads from Dfp. If null or empty, will throw IAE
	 * @param adSizes Array of dimensions; if null|empty, will throw IAE
	 * @param location Any location to specify for later targeting purpose in Dfp. Can be null
	 * @param extras Add any extra parameters (separated by comma), like gender=man or gender=woman, etc. Can be null|empty
	 * @throws IllegalArgumentException if adUnit param is null|empty, or no suitable size can be found
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer createAd(final String adUnit, final AdSize[] adSizes, final Location location, final String... extras) throws IllegalArgumentException {
		if (TextUtils.isEmpty(adUnit)) {
			throw new IllegalArgumentException(NAME + ".create() :: 'adUnit' is null or empty");
		}
		
		if (adSizes == null || adSizes.length == 0) {
			throw new IllegalArgumentException(NAME + ".create() :: 'adSizes' is null or empty");
		}
		
		// Null sizes and sizes with a zero width or height are dropped without error; a negative
		// dimension is one the ads SDK works out (smart banner, fluid). The exception comes only
		// when none are left.
		final ArrayList<AdSize> validSizes = new ArrayList<AdSize>(adSizes.length);
		for (final AdSize adSize : adSizes) {
			if (adSize != null && adSize.getWidth() != 0 && adSize.getHeight() != 0) {
				validSizes.add(adSize);
			}
		}
		
		if (validSizes.size() == 0) {
			throw new IllegalArgumentException(NAME + ".create() :: no proper AdSize instances found in 'adSizes'");
		}
		
		mAdUnit = adUnit;
		mAdSizes = new AdSize[validSizes.size()];
		validSizes.toArray(mAdSizes);
		
		mLocation = location;
		// This stores the caller's array itself, so getExtras returns that same array. Later edits
		// to it do not change the request built below.
		mExtras = extras;
		
		final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        builder.setLocation(location);
        
        Bundle bundle = null;
        if (mExtras != null) {
        	bundle = new Bundle(mExtras.length);
        	for (final String item : mExtras) {
        		// Only "key=value" with both sides non-empty is kept. "gender=man" is added, while
        		// "gender=", "=man" and "a=b=c" are skipped. A repeated key keeps its last value.
        		final String[] split = item.split("=");
        		if (split.length == 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
        			bundle.putString(split[0], split[1]);
        		}
        	}
        }
        
        builder.addNetworkExtras(new AdMobExtras(bundle));
        // The request is built once here and loadAd reuses it. A new location or new extras need
        // another createAd call.
        mPublisherAdRequest = builder.build();
        
        // This runs after the request is built and replaces any previous ad view, so calling
        // createAd again does not stack views.
        destroy();
        
        mPublisherAdView = new PublisherAdView(getContext());
		mPublisherAdView.setAdSizes(mAdSizes);
		mPublisherAdView.setAdUnitId(mAdUnit);
		// The ad view uses wrap-content and is centered, so an ad smaller than the container sits
		// in the middle.
		addView(mPublisherAdView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER));
		
		return this;
	}
	
	/**
	 * Tell the Dfp ad view to fetch a new ad
	 *
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer loadAd() {
		// This does nothing before createAd or after destroy.
		if (mPublisherAdView != null) {
			mPublisherAdView.loadAd(mPublisherAdRequest);
		}
		return this;
	}
	
	/**
	 * Pause Dfp ad view
	 *
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer pause() {
		if (mPublisherAdView != null) {
			mPublisherAdView.pause();
		}
		return this;
	}
	
	/**
	 * Resume Dfp ad view
	 *
	 * @return this, for chaining purpose
	 */
    public PublisherAdViewContainer resume() {
    	if (mPublisherAdView != null) {
			mPublisherAdView.resume();
		}
		return this;
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// Returning true while touches are disabled takes the gesture away from the ad view.
		// onTouchEvent then consumes it, so it does not reach the parent either.
		return !mTouchEnabled;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// When touches are enabled, returning false passes the touch on to the parent, since the
		// container has no handling of its own.
		return !mTouchEnabled;
	}
	
	/**
	 * Getter for Dfp ad view
	 *
	 * @return The Dfp ad view used by the container
	 */
	public PublisherAdView getPublisherAdView() {
		return mPublisherAdView;
	}
	
	/**
	 * Getter for extras targeting parameters
	 *
	 * @return The extra targeting parameters that are used when requesting an ad 
	 */
	public String[] getExtras() {
		return mExtras;
	}
	
	/**
	 * Getter for location 
	 *
	 * @return The location object used by the ad view.
	 */
	public Location getLocation() {
		return mLocation;
	}
	
	/**
	 * Setter for the flag indicating if touches reach the ad. When false, touches are trapped and consumed.
	 * 
	 * NOTE: If you call this method with false, call it again with true as soon as possible (when there is no 
	 * decent reason to want to trap touches), otherwise the usual behavior is disturbed.
	 *
	 * @param enabled False to make this ad container trap touches
	 * @return this, for chaining purpose
	 */
	public PublisherAdViewContainer setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
		return this;
	}
	
	/**
	 * Getter for the touch enabled flag
	 *
	 * @return False if the ad container is trapping touches, true otherwise 
	 */
	public boolean isTouchEnabled() {
		return mTouchEnabled;
	}
}
