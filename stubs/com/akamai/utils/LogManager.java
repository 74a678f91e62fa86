package com.akamai.utils;

import android.util.Log;

/**
 * Stand-in for the Akamai SDK's log manager, which can't be had here: it writes to the Android log.
 */
public class LogManager {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
