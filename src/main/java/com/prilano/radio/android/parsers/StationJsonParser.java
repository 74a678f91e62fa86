/*
 * Builds a Station from one station JSON object by reading every StationKey from its lowercased
 * field name into an EnumMap of strings. The map goes to the Station constructor, which also takes
 * CALL_LETTERS as the station code.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.model.Station.StationKey;
import com.prilano.radio.android.utils.Logger;

import java.util.EnumMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Deserialize stations JSON into a Station object
 */
public class StationJsonParser extends AbstractJsonParser<Station> {

	@Override
	public Station parse(String json) throws Exception {
		EnumMap<StationKey, String> stationMap = new EnumMap<StationKey, String>(StationKey.class);
		JSONObject settings = new JSONObject(json);
		
		for (Station.StationKey key : Station.StationKey.values()) {
			// A JSON null is stored as the text "null", and a missing field makes get throw,
			// ending the parse.
			Object value = settings.get(key.toString().toLowerCase(Locale.US));
			
			if (value != null) {
				try {
					stationMap.put(key, value.toString());
				}
				catch (Exception ex) {
					Logger.error(getClass(), ex.getMessage() + " " + value + " " + key);
				}	
			}
			else {
				stationMap.put(key, "");
			}
		}
		
		return new Station(stationMap);
	}

}
