/*
 * Sends log lines to the Android log under one shared tag, joining all arguments into a single
 * message. Nothing is logged until setLogTag has found the app to be debuggable.
 */
package com.prilano.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class Logs {
    public static final String NAME = "Logs";

    private final static String UNKNOWN_TAG = "UNKNOWN_TAG";

    private static String sLogTag = UNKNOWN_TAG;
    private static boolean sIsDebuggable = false;

    public Logs() {

    }

    public static void setLogTag(Context pContext, String pLogTag) {
	// An empty or null tag keeps the previous one; the debuggable flag is checked again on every
	// call.
	sLogTag = TextUtils.isEmpty(pLogTag) ? sLogTag : pLogTag;
	sIsDebuggable = isDebuggable(pContext);
    }

    public static void i(Object... pParams) {
	if (sIsDebuggable) {
	    Log.i(sLogTag, concatParams(pParams));
	}
    }

    public static void d(Object... pParams) {
	if (sIsDebuggable) {
	    Log.d(sLogTag, concatParams(pParams));
	}
    }

    public static void w(Object... pParams) {
	if (sIsDebuggable) {
	    Log.w(sLogTag, concatParams(pParams));
	}
    }

    public static void e(Object... pParams) {
	if (sIsDebuggable) {
	    Log.e(sLogTag, concatParams(pParams));
	}
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of this app's ApplicationInfo; a null context or a failed
     * lookup gives false.
     */
    public static boolean isDebuggable(Context pContext) {
	if (pContext != null) {
	    try {
		PackageManager pm = pContext.getPackageManager();
		ApplicationInfo appInfo = pm.getPackageInfo(pContext.getPackageName(), 0).applicationInfo;
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (NullPointerException e) {
	    }
	}

	return false;
    }

    private static String concatParams(Object... pParams) {
	String result = "";
	if ((pParams != null) && (pParams.length > 0)) {

	    for (Object object : pParams) {
		result += object + ", ";
	    }

	    // Cuts the trailing ", " from the last item, so ("a", 1, null) becomes "a, 1, null"; no
	    // arguments give "".
	    result = result.substring(0, result.length() - 2);
	}

	return result;
    }
}
