/*
 * Parses the outer array, then turns each element back into text for a single reused
 * ShowJsonParser, keeping the array's order.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.ShowsNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Deserialize a JSON array of shows, each element through ShowJsonParser
 */
public class ShowsJsonParser extends AbstractJsonParser<List<ShowsNew>> {

	@Override
	public List<ShowsNew> parse(String json) throws Exception {
		List<ShowsNew> shows = new ArrayList<ShowsNew>();
		ShowJsonParser showParser = new ShowJsonParser();
		JSONArray array = new JSONArray(json);

		for (int i = 0; i < array.length(); i++) {
			// An element that fails to parse throws, and the whole list is lost.
			shows.add(showParser.parse(array.get(i).toString()));
		}
		return shows;
	}
}
