/*
 * True for null or zero-length text; a string of spaces counts as non-empty.
 */
package com.prilano.radio.android.utils;

public class StringsUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
