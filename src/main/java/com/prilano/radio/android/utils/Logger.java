/*
 * Each logging method has an empty body, so calls write nothing and return at once.
 */
package com.prilano.radio.android.utils;

public class Logger {

	public static void debug(Class cls, String text) {
	}

	public static void debug(Class cls, String text, Throwable ex) {
	}

	public static void info(Class cls, String text) {
	}

	public static void error(Class cls, String text) {
	}
}
