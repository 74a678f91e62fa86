package com.prilano.radio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the settings for a radio station
 */
public class Station implements Parcelable {

	/**
	 * Each constant's lowercased name is the JSON field StationJsonParser reads, so renaming one
	 * changes which field is read.
	 */
	public static enum StationKey {
		ID,
		NAME,
		CALL_LETTERS,
		FREQUENCY,
		AM_FM,
		STATION_TYPE,
		GENRE,
		HOME_PAGE_URL,
		HOME_PAGE_MENU_TEXT,
		DESCRIPTION,
		CITY,
		PROVINCE,
		ADDRESS,
		EMAIL,
		LATITUDE,
		LONGITUDE,
		TIMEZONE,
		NOW_PLAYING_JSON_URL,
		RECENTLY_PLAYED_JSON_URL,
		TWITTER,
		FACEBOOK,
		LIVE_STREAM_WEB_URL,
		LIVE_STREAM_MOBILE_URL,
		CONTACT_US_URL,
		CONTACT_US_TEXT,
		REQUEST_A_SONG_URL,
		REQUEST_A_SONG_MENU_TEXT,
		HOSTS_URL,
		HOSTS_MENU_TEXT,
		APP_DOWNLOAD_MENU_TEXT,
		ABOUT_URL,
		ABOUT_MENU_TEXT,
		SHARE_TEXT,
		ADZONE_MOBILE,
		LIVE_STREAM_MOBILE_BRIGHTCOVE_ID,
		LIVE_STREAM_MOBILE_CMS_ID,
		CREATED_AT,
		UPDATED_AT,
		IPHONE4_LOADSCREEN_IMAGE_URL,
		IPHONE5_LOADSCREEN_IMAGE_URL,
		ANDROID_APP_DOWNLOAD_URL,
		MOBILE_BACKGROUND_COLOUR,
		WEB_BACKGROUND_COLOUR,
		MOBILE_MENU_HIGHLIGHT_COLOUR,
		MOBILE_CONTROL_BUTTONS,
		WEB_CONTROL_BUTTONS,
		MOBILE_LOGO_IMAGE_URL,
		WEB_LOGO_IMAGE_URL,
		MOBILE_PLAYER_THEME_SET,
		WEB_PLAYER_THEME_SET,
		MOBILE_ICON_IMAGE_URL,
		MEDIASCORE_CUSTOMER_INDEX,
		MEDIASCORE_PANEL_INDEX,
		ON_AIR_JSON_URL,
		COMING_UP_ON_AIR_JSON_URL,
		WEB_HEADER_COLOUR,
		WEB_MAIN_COLOUR,
		WEB_FOOTER_COLOUR,
		ROGERS_FOOTER_URL,
		DEFAULT_MUSIC_IMAGE_URL,
		LIST_ORDER_NUM,
		ANALYTICS_CALL_LETTERS,
		TWITTER_TEMPLATE, 
		FACEBOOK_TEMPLATE, 
		EMAIL_TEMPLATE
	}
	
	private static final String MUSIC_STATION_TYPE = "Music";
	
	/**
	 * Kept as EnumMap because it is Serializable, which lets it go through writeSerializable in
	 * writeToParcel.
	 */
	private EnumMap<StationKey, String> settings;
	private String stationCode;
	
	/**
	 * Constructor
	 * @param settings settings map for the station
	 */
	public Station(EnumMap<StationKey, String> settings) {
		this.setSettings(settings);
		// The station code is taken from the call letters; it is null if the map has no
		// CALL_LETTERS.
		this.setStationCode(settings.get(StationKey.CALL_LETTERS));
	}
	
	/**
	 * Parcelable constructor
	 * @param parcel parcel containing the station data
	 */
	public Station(Parcel parcel)
	{
		// The cast depends on writeToParcel writing an EnumMap; reads must stay in the same order
		// as the writes.
		this.settings = (EnumMap<StationKey, String>)parcel.readSerializable();
		this.stationCode = parcel.readString();
	}
	
	public Map<StationKey, String> getSettings() {
		return settings;
	}

	public void setSettings(EnumMap<StationKey, String> settings) {
		this.settings = settings;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	/**
	 * Determines if the station is a music station
	 * @return TRUE if music station, otherwise FALSE
	 */
	public boolean isMusicStation() {
		// Surrounding whitespace is trimmed, but the match is case-sensitive.
		return getSettings().get(Station.StationKey.STATION_TYPE).trim().equals(MUSIC_STATION_TYPE);
	}

	/**
	 * Specifies the station data to write to the parcel (Parcelable override)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in Station(Parcel): settings first, then station code.
		dest.writeSerializable(this.settings);
		dest.writeString(this.stationCode);
	}

	/**
	 * Parcelable implementation
	 */
	public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
		public Station createFromParcel(Parcel parcel) {
			return new Station(parcel);
		}

		public Station[] newArray(int size) {
			return new Station[size];
		}
	};
	
	/**
	 * Parcelable implementation
	 */
	public int describeContents() {
		// No file descriptors are written to the parcel.
		return 0;
	}

	/**
	 * Retrieves the order number which is used to sort stations
	 * @return order number
	 */
	public int getOrderNumber() {
		// A missing or non-numeric value gives 0, so such stations sort as if numbered 0.
		String orderNumberString = getSettings().get(Station.StationKey.LIST_ORDER_NUM);
		int orderNumber = 0;
		
		try {
			orderNumber = Integer.parseInt(orderNumberString);
		}
		catch (Exception ex) {}

		return orderNumber;
	}

	/**
	 * Retrieves the comparator used to sort Station objects
	 * @return comparator
	 */
	public static Comparator<Station> getOrderComparator() {
		// Orders by ascending order number.
		return new Comparator<Station>() {		
			public int compare(Station lhs, Station rhs) {
				int lhsNum = lhs.getOrderNumber();
				int rhsNum = rhs.getOrderNumber();
				
				return lhsNum - rhsNum;
			}
		};
	}
	
	/**
	 * Sorts a list of stations by their order number
	 * @param stations list of stations to sort
	 */
	public static void sortByOrderNumber(List<Station> stations) {
		// Collections.sort is stable, so stations with equal order numbers keep their input order.
		Collections.sort(stations, Station.getOrderComparator());
	}
}
