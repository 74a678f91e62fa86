/*
 * Parses the outer array and feeds each element, as text, to one reused StationJsonParser,
 * returning an ArrayList in the array's order.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.Station;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Deserialize a JSON array of stations, each element through StationJsonParser
 */
public class StationsJsonParser extends AbstractJsonParser<ArrayList<Station>> {

	@Override
	public ArrayList<Station> parse(String json) throws Exception {
		ArrayList<Station> stations = new ArrayList<Station>();
		StationJsonParser stationParser = new StationJsonParser();
		JSONArray array = new JSONArray(json);

		for (int i = 0; i < array.length(); i++) {
			// One bad station throws and discards all the others.
			stations.add(stationParser.parse(array.get(i).toString()));
		}
		return stations;
	}
}
