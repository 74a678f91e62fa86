/*
 * Maps a theme type string to drawable and color resource ids, each method choosing its dark
 * variant when the string contains "dark" and its light variant otherwise.
 */
package com.prilano.radio.android.utils;

import com.prilano.radio.android.R;

public class ThemeUtils {
	
	/**
	 * The match is a case-sensitive substring test, so "night_dark" picks the dark image but
	 * "Dark" does not; a null type throws NullPointerException.
	 */
	public static int getMenuRes(String type){
		return (type.contains("dark") ? R.drawable.menu_btn_dark : R.drawable.menu_btn);
	}
	
	public static int getAddToFavouritesRes(String type){
		return (type.contains("dark") ? R.drawable.add_to_favourites_dark
				: R.drawable.add_to_favourites_light);		
	}
	
	public static int getAddToFavouritesSelRes(String type){
		return (type.contains("dark") ? R.drawable.add_to_favourites_sel_dark
				: R.drawable.add_to_favourites_sel_light);
	}
	
	public static int getAddToFavouritesIconRes(String type){
		return (type.contains("dark") ? R.drawable.add_to_favourites_icon_dark
				: R.drawable.add_to_favourites_icon_light);
	}
	
	public static int getArrowIconRes(String type){
		return (type.contains("dark") ? R.drawable.button_back_dark
				: R.drawable.button_back_light);
	}	

	public static int getDownloadIconRes(String type){
		return (type.contains("dark") ? R.drawable.dwn_app_dark
				: R.drawable.dwn_app_light);
	}	
	
	public static int getShareRes(String type){
		return (type.contains("dark") ? R.drawable.share_dark
				: R.drawable.share);
	}	

	public static int getTextColor(String type){
		// A dark theme gets black text, and any other theme gets white text.
		return (type.contains("dark") ? android.R.color.black
				: android.R.color.white);
	}	
	
	public static int getKeyLinesColor(String type){
		return (type.contains("dark") ? R.color.black_20
				: R.color.white_20);
	}	

}
