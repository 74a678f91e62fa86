/*
 * Snapshots the display at construction: width, height, action bar and status bar heights in
 * pixels and dips, density values and screen size class. The free height is the screen height less
 * both bars. getFontInfo sizes a font as a percentage of that height.
 */
package com.prilano.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ScreenInfo {

    public final int widthPixels;
    public final int widthDips;

    public final int heightPixels;
    public final int heightDips;

    public final int actionBarHeightPixels;
    public final int actionBarHeightDips;

    public final int statusBarHeightPixels;
    public final int statusBarHeightDips;

    public final int heightFreePixels; // A free height for using by our app.
    public final int heightFreeDips;

    // dots per inch for density
    public final int densityDpi;

    // logical density
    public final float density;

    // scaling factor for fonts
    public final float scaledDensity;

    // screen size class taken from the configuration's screen layout
    public final int sizeType;

    private final Context mContext;

    /**
     * Returns null instead of throwing when the context, its resources or its display metrics are
     * missing.
     */
    public static ScreenInfo create(Context pContext) {
	ScreenInfo result;

	try {
	    result = new ScreenInfo(pContext);

	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	    result = null;
	}

	return result;
    }

    public ScreenInfo(Context pContext) throws IllegalArgumentException {

	if (pContext == null) {
	    throw new IllegalArgumentException("ScreenInfo constructor :: 'context' cannot be null");
	}

	if (pContext.getResources() == null) {
	    throw new IllegalArgumentException("ScreenInfo constructor :: 'context.getResources()' cannot be null");
	}

	if (pContext.getResources().getDisplayMetrics() == null) {
	    throw new IllegalArgumentException("ScreenInfo constructor :: "
		    + "'context.getResources().getDIsplayMetrics()' cannot be null");
	}

	mContext = pContext;
	Resources resources = mContext.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();

	widthPixels = metrics.widthPixels;
	// Dip values come from converting each pixel value separately, so they may not add up exactly
	// across fields.
	widthDips = Devices.convertPixelsToDips(mContext, widthPixels);

	heightPixels = metrics.heightPixels;
	heightDips = Devices.convertPixelsToDips(mContext, heightPixels);

	TypedValue typedValue = new TypedValue();

	Resources.Theme theme = mContext.getTheme();
	if (theme != null) {
	    // Looks up the "actionBarSize" attribute in the app's own package and resolves it through
	    // the theme; without a theme or the attribute, typedValue stays empty.
	    int id = resources.getIdentifier("actionBarSize", "attr", mContext.getPackageName());

	    if (id > 0) {
		theme.resolveAttribute(id, typedValue, true);
	    }
	}

	// Only a value that resolved to a resource id gives a height; any other case leaves the action
	// bar height at 0.
	int id = (typedValue != null) && (typedValue.resourceId > 0) ? typedValue.resourceId : 0;
	actionBarHeightPixels = id > 0 ? resources.getDimensionPixelSize(id) : 0;
	actionBarHeightDips = Devices.convertPixelsToDips(mContext, actionBarHeightPixels);

	// The status bar height is read from the platform's "android" dimen resource, 0 when it cannot
	// be found.
	id = resources.getIdentifier("status_bar_height", "dimen", "android");
	statusBarHeightPixels = id > 0 ? resources.getDimensionPixelSize(id) : 0;
	statusBarHeightDips = Devices.convertPixelsToDips(mContext, statusBarHeightPixels);

	// calculate app free height
	heightFreePixels = heightPixels - actionBarHeightPixels - statusBarHeightPixels;
	heightFreeDips = Devices.convertPixelsToDips(mContext, heightFreePixels);

	densityDpi = metrics.densityDpi;
	density = metrics.density;
	scaledDensity = metrics.scaledDensity;

	// Keeps only the size bits of screenLayout, which compare against
	// Configuration.SCREENLAYOUT_SIZE_* values.
	sizeType = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Accepts 1 to 100 percent only. Free dips 640 minus 56 minus 24 give 560, and 10 percent
     * gives 56 dips; the int cast drops any fraction.
     */
    public FontInfo getFontInfo(int pPercents) throws IllegalArgumentException {
	if ((pPercents <= 0) || (pPercents >= 101)) {
	    throw new IllegalArgumentException("ScreenInfo.getFontInfo() :: Value may be in range 1...100");
	}

	int size = (int) ((pPercents / 100f) * (heightDips - actionBarHeightDips - statusBarHeightDips));
	return new FontInfo(pPercents, Devices.convertDipsToPixels(mContext, size), size);
    }

    /**
     * An inner, non-static class whose private constructor means instances come only from
     * getFontInfo.
     */
    public final class FontInfo {

	public final int sizePercent;
	public final int sizePixels;
	public final int sizeDips;

	@SuppressWarnings("unused")
	private FontInfo(int pSizePercent, int pSizePixels, int pSizeDips) {
	    sizePercent = pSizePercent;
	    sizePixels = pSizePixels;
	    sizeDips = pSizeDips;
	}
    }
}
