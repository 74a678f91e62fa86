package com.prilano.radio.android.parsers;

import org.json.JSONArray;

/**
 * Parse a JSON list string into a JSONArray object
 */
public class ListParser extends AbstractJsonParser<JSONArray> {

	@Override
	public JSONArray parse(String json) throws Exception {
		// Throws JSONException when the text is not a JSON array.
		return new JSONArray(json);
	}

}
