/*
 * SQLiteOpenHelper for the database statin_db at version 1. onCreate builds two tables with the
 * same columns: ROW_ID, one text column per StationKey, and a searchData column. stations is
 * created as an FTS3 virtual table so StationDAO can run MATCH queries on it, while favourites is
 * an ordinary table. The public constants give column names, the sort order and the filter columns
 * used by the DAOs.
 */
package com.prilano.radio.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.model.Station.StationKey;
import com.prilano.radio.android.utils.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	private static final String DB_NAME = "statin_db";
	
	public static final String STATION_CODE = "station_code";
	
	public static final String ROW_ID = "ROW_ID";

	public static final String STATIONS_TABLE_NAME = "stations";

	public static final String FAVOURITES_TABLE_NAME = "favourites";

	/**
	 * Sorts by list order number, then by name; both columns are declared text, so the comparison
	 * is textual rather than numeric.
	 */
	public static final String KEY_SORT = Station.StationKey.LIST_ORDER_NUM + " ASC, " + Station.StationKey.NAME + " ASC";
	
	public static final String KEY_SEARCH = "searchData";
	
	public static final String KEY_FILTER_GENRE = Station.StationKey.GENRE.toString();
	
	public static final String KEY_FILTER_CITY = Station.StationKey.CITY.toString();

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, STATIONS_TABLE_NAME);
		createTable(db, FAVOURITES_TABLE_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Builds the statement in key order; for keys whose toString() gives NAME and CITY it would
	 * read CREATE TABLE favourites (ROW_ID integer primary key autoincrement,NAME text,CITY
	 * text,searchData text);.
	 */
	private void createTable(SQLiteDatabase db, String tableName) {
		StringBuilder builder = new StringBuilder();
		appendTableName(tableName, builder);
		builder.append(ROW_ID + " integer primary key autoincrement,");
		for (StationKey key : StationKey.values()) {
			builder.append(key + " text,");
		}
		// Every key column above ends with a comma, so searchData goes last without one to close
		// the list correctly.
		builder.append(KEY_SEARCH + " text");		//add column for full-text search data
		builder.append(");");
		Logger.debug(getClass(), builder.toString());
		db.execSQL(builder.toString());
	}

	private void appendTableName(String tableName, StringBuilder builder) {
		if (tableName.equals(STATIONS_TABLE_NAME)) {
			builder.append("CREATE VIRTUAL TABLE " + tableName + " USING fts3 (");
		} else {
			builder.append("CREATE TABLE " + tableName + " (");
		}
	}
	
}
