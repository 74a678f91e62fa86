/*
 * Holds one show's fields as string values keyed by ShowKey, filled by ShowJsonParser from JSON
 * fields named after the lowercased keys.
 */
package com.prilano.radio.android.model;

import java.util.Map;

public class ShowsNew {
	
	public static enum ShowKey{
		ID,
		SHOW_URL,
		PERSONALITY,
		SHOW_IMAGE_URL,
		HI_RES_SHOW_IMAGE_URL,
		NAME,
		DESCRIPTION,
		CREATED_AT,
		UPDATED_AT
	}
	
	private Map<ShowKey, String> settings;

	public Map<ShowKey, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<ShowKey, String> settings) {
		this.settings = settings;
	}
}
