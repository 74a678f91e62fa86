/*
 * Implements the AbstractDAO row operations over a single table named by the subclass, keyed by
 * the ROW_ID column. Subclasses supply the table name, the id of an item, and the Cursor and
 * ContentValues conversions. Each method opens its own database and closes it before returning.
 */
package com.prilano.radio.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDictionaryDAO<T> extends BaseDAO<T> implements AbstractDAO<T> {
	
	protected abstract String getTableName();
	protected abstract String getId(T t);
	
	@Override
	public List<T> getAll() {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = getReadableDataBase();
		// Distinct query returning all columns of every row, with no ordering.
		Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				T t = fromCursor(cursor);
				list.add(t);
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	
	@Override
	public boolean update(T t) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches ROW_ID against getId(t) and returns true when at least one row changed.
		int rowsCount = db.update(getTableName(), toContentValues(t), DataBaseHelper.ROW_ID + "=?",
				new String[] {getId(t)});
		db.close();
		return rowsCount > 0;
	}
	
	@Override
	public long insert(T t) {
		SQLiteDatabase db = getWritableDatabase();
		// insertOrThrow throws SQLException on failure instead of returning -1.
		long rowId = db.insertOrThrow(getTableName(), null, toContentValues(t));
		db.close();
		return rowId;
	}
	
	@Override
	public int delete(T t) {
		SQLiteDatabase db = getWritableDatabase();
		// The id string is concatenated straight into the where clause, so getId must return a
		// plain numeric value.
		int rowsCount = db.delete(getTableName(), DataBaseHelper.ROW_ID + "=" + getId(t), null);
		db.close();
		return rowsCount;
	}
	
	@Override
	public T get(long id) {
		T t = null;
		SQLiteDatabase db = getReadableDataBase();
		Cursor cursor = db.query(true, getTableName(), null, DataBaseHelper.ROW_ID + "=" + String.valueOf(id), null, null, null, null, null);
		// Returns null unless exactly one row matches, so zero or several matches both give null.
		if (cursor.getCount() == 1) {
			while (cursor.moveToNext()) {
				t = fromCursor(cursor);
			}
		}
		cursor.close();
		db.close();
		return t;
	}

}
