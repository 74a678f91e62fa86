package com.prilano.radio.android.parsers;

/**
 * Deserialize the JSON array of genre names from the app settings; it has the same shape as the
 * array of cities.
 */
public class GenresJsonParser extends CitiesJsonParser {
}
