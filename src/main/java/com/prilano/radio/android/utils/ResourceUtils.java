/*
 * Resolves strings and resources through the application instance, so callers need no Context of
 * their own.
 */
package com.prilano.radio.android.utils;

import android.content.res.Resources;

import com.prilano.radio.android.application.RogersRadioApp;

public class ResourceUtils {

	public static String getString(int resId){
		return getResources().getString(resId);
	}
	
	public static Resources getResources(){
		return RogersRadioApp.getInstance().getResources();
	}
}
