/*
 * Shared constants for the app: network timeouts and refresh intervals, settings and show URLs,
 * JSON file names, intent extra keys, image directory paths and UI label strings. All are static
 * fields read directly by other classes.
 */
package com.prilano.radio.android;

public class Constants {
	
	public static final int READ_TIMEOUT = 25000;
	
	public static final int CONNECTION_TIMEOUT = 25000;
	
	public static final int RETRY_INTERVAL = 90000;
	
	/**
	 * Evaluates to 180000, which is three minutes if counted in milliseconds as the 60 * 1000
	 * factor suggests.
	 */
	public static final int SHOW_REFRESH_INTERVAL = 3 * 60 * 1000;
	
	public static final int SONG_REFRESH_INTERVAL = 10 * 1000;

	public static final String MEDIA_SCORE_RATINGS_URL = "http://www.mediascoreinc.com/ratingsAPI.asp";

    public static final String PRODUCTION_SETTINGS_URL = "http://settings.example";
    public static final String STAGING_SETTINGS_URL = "http://staging-settings.example";
    public static String APP_SETTINGS_FILE_NAME = "app_settings.json";
    /**
     * Computed once at class initialisation as /json/app_settings.json; later assigning
     * APP_SETTINGS_FILE_NAME does not change this value.
     */
    public static final String APP_SETTINGS_PREFIX = "/json/" + APP_SETTINGS_FILE_NAME;

	public static String SHOWS_FILE_NAME = "shows.json";

	public static String STATIONS_FILE_NAME = "stations.json";

	public static String SHOWS_SCHEDULES_FILE_NAME = "shows_schedules.json";
	
	/**
	 * Contains a single %s placeholder to be filled with String.format.
	 */
	public static final String SHOWS_URL = "http://player.example/%s/widget/on_air";

	public static final String STATIONS_EXTRA= "stations";
	
	public static final String TITLE_EXTRA = "title";
	
	public static final String STATION_CODE_EXTRA_KEY = "station_code";
	
	public static final String IMAGES_DIR = "/files/.images/";
	
	public static final String IMAGES_THUMBNAILS_DIR = "thumbnails/";
	
	public static final String NULL = "null";
	
	public static final String LABEL_REQUEST_A_SONG = "Request a Song";
	
	public static final String LABEL_SELECT_EMAIL_APPLICATION = "Select email application";
	
	public static final String TEXT_PLAIN = "text/plain";

    public static final String MARKET_URL_SCHEME = "market://details?id=";

    public static final String ID_KEY = "id";
}
