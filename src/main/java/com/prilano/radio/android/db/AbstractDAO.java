/*
 * Generic data-access contract: basic row operations on T, plus conversion between a Cursor row
 * and ContentValues.
 */
package com.prilano.radio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface AbstractDAO<T> {
	public List<T> getAll();
	public long insert(T t);
	public boolean update(T t);
	public int delete(T t);
	public T get(long id);
	public T fromCursor(Cursor cursor);
	public ContentValues toContentValues(T t);
	
}
