package com.prilano.radio.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Deserialize the JSON array of names (cities or genres) from the app settings
 */
public class CitiesJsonParser extends AbstractJsonParser<List<String>> {

	@Override
	public List<String> parse(String json) throws Exception {
		List<String> cities = new ArrayList<String>();
		JSONArray array = new JSONArray(json);

		for (int i = 0; i < array.length(); i++) {
			cities.add(array.getString(i));
		}
		return cities;
	}
}
