/*
 * Holds one show schedule entry as string values keyed by ShowSchedulesKey;
 * ShowSchedulesJsonParser fills the map from JSON fields named after the lowercased keys.
 */
package com.prilano.radio.android.model;

import java.util.Map;

public class ShowSchedules {
	
	public static enum ShowSchedulesKey{
		ID,
		STATION_ID,
		SHOW_ID,
		DAY_OF_WEEK,
		START_TIME,
		IS_BLACKED_OUT,
		TIMESLOT_COMMENT,
		END_TIME,
		CREATED_AT,
		UPDATED_AT
	}
	
	private Map<ShowSchedulesKey, String> settings;

	public Map<ShowSchedulesKey, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<ShowSchedulesKey, String> settings) {
		this.settings = settings;
	}

}
