/*
 * Turns the app settings JSON into an AppSettings. The "cities" and "genres" arrays go through
 * their own parsers, and each AppSettingsKey is read from the field with the same lowercased name
 * into an EnumMap.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.utils.Logger;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deserialize app settings JSON into a AppSettings object
 */
public class AppSettingsParser extends AbstractJsonParser<AppSettings> {

	@Override
	public AppSettings parse(String json) throws Exception {
		AppSettings appSettings = new AppSettings();
		
		Map<AppSettings.AppSettingsKey, String> settingsMap = new EnumMap<AppSettings.AppSettingsKey, String>(AppSettings.AppSettingsKey.class);
		JSONObject object = new JSONObject(json);
		
		JSONArray cityArray = object.getJSONArray("cities");
		JSONArray genreArray = object.getJSONArray("genres");
		
		appSettings.setCities(new CitiesJsonParser().parse(cityArray.toString()));
		appSettings.setGenres(new GenresJsonParser().parse(genreArray.toString()));
		
		for (AppSettings.AppSettingsKey key : AppSettings.AppSettingsKey.values()) {
			// Locale.US keeps the key mapping stable, so ID becomes "id" even under a Turkish
			// default locale. get throws on a missing field, which aborts the whole parse.
			Object value = object.get(key.toString().toLowerCase(Locale.US));
			
			if (value != null) {
				try {
					settingsMap.put(key, value.toString());
				}
				catch (Exception ex) {
					Logger.error(getClass(), ex.getMessage());
				}
			}
		}
		
		appSettings.setSettings(settingsMap);
		
		return appSettings;
	}

}
