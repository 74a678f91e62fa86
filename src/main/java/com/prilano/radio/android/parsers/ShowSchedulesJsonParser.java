/*
 * Builds a ShowSchedules from one schedule JSON object. Each ShowSchedulesKey's field, found under
 * the lowercased key name such as "day_of_week", is copied into an EnumMap as a string.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.ShowSchedules;
import com.prilano.radio.android.model.ShowSchedules.ShowSchedulesKey;
import com.prilano.radio.android.utils.Logger;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShowSchedulesJsonParser extends AbstractJsonParser<ShowSchedules>{

	@Override
	public ShowSchedules parse(String json) throws Exception {
		Map<ShowSchedulesKey, String> map = new EnumMap<ShowSchedules.ShowSchedulesKey, String>(ShowSchedulesKey.class);
		ShowSchedules showSchedules = new ShowSchedules();
		JSONObject scheduleJson = new JSONObject(json);
		
		for(ShowSchedulesKey key : ShowSchedulesKey.values()){
			// Non-string values are stored through toString, so a JSON number 3 becomes "3". A
			// missing field makes get throw, which fails the parse.
			Object value = scheduleJson.get(key.toString().toLowerCase(Locale.US));
			
			if(value != null){
				try{
					map.put(key, value.toString());
				}
				catch(Exception e){
					Logger.error(getClass(), e.getMessage());
				}
			}
		}
		
		showSchedules.setSettings(map);
		
		return showSchedules;
	}

}
