/*
 * Base for AbstractDAO implementations that builds its own DataBaseHelper from the
 * application-wide context, so subclasses reach readable and writable databases without being
 * given a Context.
 */
package com.prilano.radio.android.db;

import android.database.sqlite.SQLiteDatabase;

import com.prilano.radio.android.application.RogersRadioApp;

public abstract class BaseDAO<T> implements AbstractDAO<T> {

	private DataBaseHelper dbManager;

	public BaseDAO() {
		// Requires RogersRadioApp.onCreate to have run; otherwise getInstance() is null and
		// construction throws a NullPointerException.
		setDbManager(new DataBaseHelper(RogersRadioApp
				.getInstance().getApplicationContext()));
	}

	protected DataBaseHelper getDbManager() {
		return dbManager;
	}

	protected void setDbManager(DataBaseHelper dbManager) {
		this.dbManager = dbManager;
	}

	protected SQLiteDatabase getReadableDataBase() {
		return getDbManager().getReadableDatabase();
	}
	
	protected SQLiteDatabase getWritableDatabase() {
		return getDbManager().getWritableDatabase();
	}
}
