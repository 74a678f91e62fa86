/*
 * Holds the app-wide configuration: string values keyed by AppSettingsKey, plus genre and city
 * lists that form the menu sections. AppSettingsParser fills it through setCities, setGenres and
 * setSettings, and getMenuSections then pairs the two lists.
 */
package com.prilano.radio.android.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the app settings
 */
public class AppSettings {

	/**
	 * Each constant names a JSON field once lowercased, so AppSettingsParser reads MIN_APP_VERSION
	 * from "min_app_version".
	 */
	public enum AppSettingsKey {
		ID,
		MIN_ANDROID_TABLET_APP_VERSION,
		MIN_ANDROID_PHONE_APP_VERSION,
		MIN_IPHONE_APP_VERSION,
		MIN_IPAD_APP_VERSION,
		MIN_APP_VERSION,        
		IOS_BUNDLE_NAME,
		ANDROID_BUNDLE_NAME,
		PRIVACY_MOBILE_URL,
		FEEDBACK_MOBILE_URL,
		TERMS_MOBILE_URL,
		ABOUT_MOBILE_URL,
		FAQ_MOBILE_URL,
		PRIVACY_WEB_URL,
		FEEDBACK_WEB_URL,
		TERMS_WEB_URL,
		ABOUT_WEB_URL,
		FAQ_WEB_URL,
		STATIONS_JSON_URL,
		SHOWS_JSON_URL,
		SHOW_SCHEDULES_JSON_URL,
		OMNITURE_SUITE_NAME,
		OMNITURE_SEGMENT_NAME,
		COMSCORE_FOOTER,
		CREATED_AT,
		UPDATED_AT,
		ANDROID_SDK_KEY,
		BRIGHTCOVE_EMPTY_VIDEO_ID
	}

	private List<String> cities = new ArrayList<String>();;
	private List<String> genres = new ArrayList<String>();;
	private List<List<String>> menuSections = new ArrayList<List<String>>();

	/**
	 * Null until setSettings is called; getSettings returns the stored map itself.
	 */
	private Map<AppSettingsKey, String> settings;
	
	public List<List<String>> getMenuSections() {
		// Rebuilt on every call with genres at index 0 and cities at index 1, so a list given to
		// setMenuSections is replaced here; the inner lists are the live fields, so later changes
		// to them show through.
		menuSections = new ArrayList<List<String>>();
		menuSections.add(genres);
		menuSections.add(cities);
		
		return menuSections;
	}
	
	public void setMenuSections(List<List<String>> menuSections) {
		this.menuSections = menuSections;
	}
	
	public List<String> getCities() {
		return cities;
	}
	
	public void setCities(List<String> cities) {
		this.cities = cities;
	}
	
	public List<String> getGenres() {
		return genres;
	}
	
	public void setGenres(List<String> genres) {
		this.genres = genres;
	}
	
	public Map<AppSettingsKey, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<AppSettingsKey, String> settings) {
		this.settings = settings;
	}
}
