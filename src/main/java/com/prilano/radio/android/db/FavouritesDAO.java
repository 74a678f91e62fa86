/*
 * Reads, adds and removes favourite stations in the favourites table. Each row is turned into a
 * Station through an EnumMap with one entry per StationKey column that holds a value. Rows are
 * found by comparing the call letters column with station.getStationCode(). Each method opens the
 * database itself and closes it before returning.
 */
package com.prilano.radio.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.model.Station.StationKey;
import com.prilano.radio.android.utils.Logger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class FavouritesDAO {
	
	private Context context;	
	private DataBaseHelper dbHelper;
	
	public FavouritesDAO(Context context) {
		setContext(context);
		dbHelper = new DataBaseHelper(getContext());
	}
	
	public List<Station> getAllStations() {
		List<Station> stations = new ArrayList<Station>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Distinct query over all columns, ordered by list order number and then name.
		Cursor cursor = db.query(true, DataBaseHelper.FAVOURITES_TABLE_NAME, null, null, null, null, null, DataBaseHelper.KEY_SORT, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				EnumMap<StationKey, String> settings = 
						new EnumMap<Station.StationKey, String>(StationKey.class);
				for (StationKey key : StationKey.values()) {
					String value = cursor.getString(cursor.getColumnIndex(key.name()));
					try {
						// Only non-null values are stored, so keys whose column is NULL are absent
						// from the settings map.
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
		dbHelper.close();		
		return stations;
	}
	
	public boolean insert(Station station) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (StationKey key : StationKey.values()) {
			// Every key is written, so keys missing from the station's settings become NULL
			// columns.
			values.put(key.toString(), station.getSettings().get(key));
		}
		// insert returns -1 on error, which is turned into false.
		long insertId = db.insert(DataBaseHelper.FAVOURITES_TABLE_NAME, "", values);
		db.close();
		return insertId > -1;
	}
	
	public boolean delete(Station station) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes every row whose call letters equal the station code, so duplicates are all
		// removed.
		int rowsDeleted = db.delete(DataBaseHelper.FAVOURITES_TABLE_NAME,
				StationKey.CALL_LETTERS.toString() + " = ?",
				new String[]{String.valueOf(station.getStationCode())});
		db.close();
		return rowsDeleted > 0;
	}
	
	public int findStationId(Station station) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = StationKey.CALL_LETTERS.toString() + " = ?";
		Cursor cursor = db.query(true, DataBaseHelper.FAVOURITES_TABLE_NAME, new String[]{DataBaseHelper.ROW_ID}, 
													query, new String[]{String.valueOf(station.getStationCode())}, null, null, null, null);
		int stationId = -1;
		if (cursor.getCount() > 0) {
			// The loop overwrites stationId on each row, so with several matches the last row's
			// ROW_ID is returned; -1 means no match.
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
	
	
}
