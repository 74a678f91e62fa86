/*
 * Manages the stations table, which is an FTS3 virtual table, turning rows into Station objects as
 * FavouritesDAO does. insert also builds a searchData column so that search can run a full-text
 * MATCH on it, or on the city or genre column chosen by SearchType. delete first looks up the
 * ROW_ID by call letters and then deletes that row. deleteAll clears the table. Each method opens
 * the database itself and closes it before returning.
 */
package com.prilano.radio.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilano.radio.android.model.SearchType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.model.Station.StationKey;
import com.prilano.radio.android.utils.Logger;

import java.util.ArrayList;
import java.util.EnumMap;

public class StationDAO {
	
	private Context context;	
	private DataBaseHelper dbHelper;
	
	public StationDAO(Context context) {
		setContext(context);
		dbHelper = new DataBaseHelper(getContext());
	}
	
	public ArrayList<Station> getAllStations() {
		ArrayList<Station> stations = new ArrayList<Station>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(true, DataBaseHelper.STATIONS_TABLE_NAME, null, null, null, null, null, DataBaseHelper.KEY_SORT, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				EnumMap<StationKey, String> settings = 
						new EnumMap<Station.StationKey, String>(StationKey.class);
				for (StationKey key : StationKey.values()) {
					String value = cursor.getString(cursor.getColumnIndex(key.name()));
					try {
						if (value != null) {
							settings.put(key, value);
						} 
					} catch (Exception e) {
						Logger.error(getClass(), e.getMessage());
					}
				}
				Station station = new Station(settings);
				stations.add(station);
			}
		}
		cursor.close();
		db.close();		
		return stations;
	}
	
	public ArrayList<Station> search(String query, SearchType type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String field = getSearchField(type);
		// MATCH applies FTS3 full-text syntax to the bound query, so words are matched as tokens
		// rather than as whole-string equality.
		String sql = "SELECT * FROM " + DataBaseHelper.STATIONS_TABLE_NAME +
						" WHERE " + field + " MATCH ?" +
					" order by " + DataBaseHelper.KEY_SORT + ";";
		Logger.debug(getClass(), sql);
		// The query is bound as a parameter; String.valueOf turns a null query into the text
		// "null".
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(query)});
		ArrayList<Station> stations = new ArrayList<Station>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				EnumMap<StationKey, String> settings =
						new EnumMap<Station.StationKey, String>(StationKey.class);
				for (StationKey key : StationKey.values()) {
					String value = cursor.getString(cursor.getColumnIndex(key.name()));
					try {
						if (value != null) {
							settings.put(key, value);
						} 
					} catch (Exception e) {
						Logger.error(getClass(), e.getMessage());
					}
				}
				Station station = new Station(settings);
				stations.add(station);
			}
		}
		cursor.close();
		db.close();		
		// Results are passed through Station.sortByOrderNumber before returning, after the SQL
		// ORDER BY.
		Station.sortByOrderNumber(stations);
		return stations;
	}
	
	private String getSearchField(SearchType type) {
		String field;
		// Base and any other value fall back to the searchData column; a null type throws a
		// NullPointerException.
		switch (type) {
		case Base:
			field = DataBaseHelper.KEY_SEARCH;
			break;

		case Genre:
			field = DataBaseHelper.KEY_FILTER_GENRE;
			break;
			
		case City:
			field = DataBaseHelper.KEY_FILTER_CITY;
			break;
			
		default:
			field = DataBaseHelper.KEY_SEARCH;
			break;
		}
		return field;
	}
	
	public boolean insert(Station station) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (StationKey key : StationKey.values()) {
			values.put(key.toString(), station.getSettings().get(key));
		}
		String city = station.getSettings().get(StationKey.CITY);
		// For name Rock FM, call letters CKXX, frequency 99.9 and city Toronto this gives "Rock FM
		// CKXX 99.9 Toronto"; a missing value appears as the word null.
		String searchData = station.getSettings().get(StationKey.NAME) + " "
							+ station.getSettings().get(StationKey.CALL_LETTERS) + " "
							+ station.getSettings().get(StationKey.FREQUENCY) + " "
							+ city;
		values.put(DataBaseHelper.KEY_SEARCH, searchData);
		values.put(DataBaseHelper.KEY_FILTER_CITY, station.getSettings().get(StationKey.CITY));
		values.put(DataBaseHelper.KEY_FILTER_GENRE, station.getSettings().get(StationKey.GENRE));
		long insertId = db.insert(DataBaseHelper.STATIONS_TABLE_NAME, "", values);
		db.close();
		return insertId > -1;
	}
	
	public boolean delete(Station station) {
		// The lookup opens and closes its own connection before this method opens another.
		int stationId = findStationId(station);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		// Only the single ROW_ID from findStationId is deleted, so other rows with the same call
		// letters stay.
		if (stationId > -1) {
			rowsDeleted = db.delete(DataBaseHelper.STATIONS_TABLE_NAME, DataBaseHelper.ROW_ID + " = " + stationId, null);
		}
		db.close();
		return rowsDeleted > 0;
	}
	
	public int findStationId(Station station) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = StationKey.CALL_LETTERS.toString() + " = ?";
		Cursor cursor = db.query(true, DataBaseHelper.STATIONS_TABLE_NAME, new String[]{DataBaseHelper.ROW_ID}, 
													query, new String[]{String.valueOf(station.getStationCode())}, null, null, null, null);
		int stationId = -1;
		if (cursor.getCount() > 0) {
			// With several matches the last row's ROW_ID wins; -1 means none was found.
			while (cursor.moveToNext()) {
				stationId = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.ROW_ID));
			}
		}
		cursor.close();
		db.close();
		return stationId;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DataBaseHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DataBaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(DataBaseHelper.STATIONS_TABLE_NAME, null, null);
		db.close();
	}
	
	
}
