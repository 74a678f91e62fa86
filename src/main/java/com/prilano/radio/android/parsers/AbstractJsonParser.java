package com.prilano.radio.android.parsers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Abstract class used to implement JSON parsing
 *
 * @param <T> the object type to return
 */
public abstract class AbstractJsonParser<T> {

	/**
	 * English locale keeps day and month names parseable whatever the device language; ZZZZZ takes
	 * a numeric offset like -0500.
	 */
	protected DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.ENGLISH);
	
	/**
	 * Performs JSON parsing and returns a parsed object
	 * @param json String to parse
	 * @return T
	 * @throws Exception
	 */
	public abstract T parse(String json) throws Exception;
}
