/*
 * Builds color drawables and pressed-state selectors from int colors or hex strings; string input
 * first goes through prepareColorString and Color.parseColor.
 */
package com.prilano.radio.android.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class ColorUtils {

    public static StateListDrawable createStateListDrawable(int colorNormal, int colorPressed) {
        ColorDrawable pressed = new ColorDrawable(colorPressed);
        ColorDrawable normal = new ColorDrawable(colorNormal);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so pressed must come before the
        // not-pressed entry and the empty catch-all.
        drawable.addState(new int[] { android.R.attr.state_pressed },pressed);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normal);
        drawable.addState(new int[]{}, normal);

        return drawable;
    }
    
    public static ColorDrawable createColorDrawable(String color) {
    	return new ColorDrawable(parseColorString(color));
    }

    public static StateListDrawable createStateListDrawable(String colorNormal, String colorPressed) {
    	return createStateListDrawable(parseColorString(colorNormal), parseColorString(colorPressed));
    }
    
    public static String prepareColorString(String str) {
    	// Adds a leading '#' only when none appears anywhere, so 'ff0000' becomes '#ff0000'.
    	if (str.contains("#")) {
    		return str;
    	} else {
    		return "#" + str;
    	}
    }
    
    public static int parseColorString(String str) {
    	// Color.parseColor throws IllegalArgumentException for strings it cannot read.
    	return Color.parseColor(prepareColorString(str));
    }    
}
