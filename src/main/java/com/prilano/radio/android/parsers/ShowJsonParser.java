/*
 * Builds a ShowsNew from one show JSON object. It reads every ShowKey from its lowercased field
 * name, for example HI_RES_SHOW_IMAGE_URL from "hi_res_show_image_url", and stores each value as a
 * string.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.ShowsNew;
import com.prilano.radio.android.model.ShowsNew.ShowKey;
import com.prilano.radio.android.utils.Logger;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShowJsonParser extends AbstractJsonParser<ShowsNew>{

	@Override
	public ShowsNew parse(String json) throws Exception {
		Map<ShowKey, String> map = new EnumMap<ShowsNew.ShowKey, String>(ShowKey.class);
		ShowsNew showsNew = new ShowsNew();
		JSONObject showJson = new JSONObject(json);
		
		for(ShowKey key : ShowKey.values()){
			// get throws when a field is absent, so every ShowKey field must be present or the
			// parse fails.
			Object value = showJson.get(key.toString().toLowerCase(Locale.US));
			
			if(value != null){
				try {
					map.put(key, value.toString());
				} catch (Exception e) {
					Logger.error(getClass(), e.getMessage());
				}
			}
		}
		
		showsNew.setSettings(map);
		
		return showsNew;
	}
}
