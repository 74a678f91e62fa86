/*
 * Parses the outer array and turns each element back into text for one reused
 * ShowSchedulesJsonParser, keeping the array's order; an empty array gives an empty list.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.ShowSchedules;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Deserialize a JSON array of show schedules, each element through ShowSchedulesJsonParser
 */
public class ShowsSchedulesJsonParser extends AbstractJsonParser<List<ShowSchedules>> {

	@Override
	public List<ShowSchedules> parse(String json) throws Exception {
		List<ShowSchedules> schedules = new ArrayList<ShowSchedules>();
		ShowSchedulesJsonParser scheduleParser = new ShowSchedulesJsonParser();
		JSONArray array = new JSONArray(json);

		for (int i = 0; i < array.length(); i++) {
			// Any element that fails throws out of parse, so no partial list is returned.
			schedules.add(scheduleParser.parse(array.get(i).toString()));
		}
		return schedules;
	}
}
