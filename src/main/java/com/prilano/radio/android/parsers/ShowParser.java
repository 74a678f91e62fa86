/*
 * Builds a Show from one show JSON object, reading the image URLs, page URL, name and start and
 * end times as optional strings.
 */
package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.Show;

import org.json.JSONObject;

/**
 * Deserialize shows JSON into a Show object
 */
public class ShowParser extends AbstractJsonParser<Show> {

	@Override
	public Show parse(String json) throws Exception {
		JSONObject showJson = new JSONObject(json);
		Show show = new Show();
		// A null fallback marks an absent field, so the matching setter below is skipped and that
		// Show property stays untouched.
		String showMenuIconUrl = showJson.optString("show_image_url", null);
		String showImageUrl = showJson.optString("hi_res_show_image_url", null);
		String showUrl = showJson.optString("show_url", null);
		String showName = showJson.optString("name", null);
		String startTime = showJson.optString("start_time", null);
		String endTime = showJson.optString("end_time", null);
		
		if (showMenuIconUrl != null)
			show.setMenuIconUrl(showMenuIconUrl);
		
		if (showImageUrl != null)
			show.setImageUrl(showImageUrl);
		
		if (showUrl != null)
			show.setShowUrl(showUrl);
		
		if (showName != null)
			show.setName(showName);
		
		if (startTime != null)
			show.setStartTime(startTime);
		
		if (endTime != null)
			show.setEndTime(endTime);
		
		// Unlike the fields above, description is always set, because optString without a fallback
		// yields an empty string for a missing field.
		show.setDescription(showJson.optString("description"));
		
		return show;
	}

}
