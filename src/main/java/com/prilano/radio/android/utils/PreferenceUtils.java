/*
 * Stores and reads the code of the last played station in a private SharedPreferences file named
 * after its own key.
 */
package com.prilano.radio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilano.radio.android.application.RogersRadioApp;

public class PreferenceUtils {
	
	private static final String LAST_PLAYED_STATION_CODE = "last_played_station_code";
	
	public static String getLastPlayedStationCode(){
		SharedPreferences pref = RogersRadioApp.getInstance()
				.getSharedPreferences(PreferenceUtils.LAST_PLAYED_STATION_CODE, Context.MODE_PRIVATE);
		// An empty string comes back when no code was ever saved.
		return pref.getString(LAST_PLAYED_STATION_CODE, "");
	}
	
	public static void setLastPlayedStationCode(String stationCode){
		SharedPreferences pref = RogersRadioApp.getInstance()
				.getSharedPreferences(LAST_PLAYED_STATION_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(LAST_PLAYED_STATION_CODE, stationCode);
		// commit writes synchronously, so a getter called next sees the new code.
		edit.commit();
	}

}
