/*
 * Keeps string settings as key/value rows in one SQLite table, reached through the shared
 * CJDatabaseHelper instance. onCreateTable builds the schema, queryKeyForValue reads a value back,
 * and updateKeyForValue writes one. Before writing, updateKeyForValue queries for the key to
 * choose between insert and update. Every statement takes the table name from getTableName.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

public class ConfigTable implements CJTable {
	public static final String TABLE_NAME = "config_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/config");
	
	public static final String _ID = "_id";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
		// The key column has no UNIQUE constraint, so one row per key holds only because
		// updateKeyForValue updates an existing row instead of inserting another.
		sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(KEY).append(" TEXT, ");
		sql.append(VALUE).append(" TEXT");
		sql.append(" ) ");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public Uri getUri() {
		return getContentUri();
	}

	@Override
	public void notifyDataChanged() {
	}
	
	public String queryKeyForValue(String key) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String sql = "SELECT * FROM " + getTableName() + " WHERE key=?  ";
		// Returns the value of the first matching row, or an empty string when the key has no row;
		// with duplicate keys, no ORDER BY fixes which row comes first.
		Cursor cursor = db.rawQuery(sql, new String[]{key});

		String value = "";
		if (cursor != null && cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex(VALUE));
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return value;
	}
	
	/** 插入或更新键对应的值 */
	public void updateKeyForValue(String key, String value) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] arg = new String[]{key};
		
		String selection = KEY + "=? ";
		Cursor cursor = null;
		
		try {
			cursor = db.query(getTableName(), null, selection,
					arg, null, null, null);
			// A null cursor or zero rows means the key is new and is inserted; otherwise the
			// update rewrites the value of every row with this key.
			boolean add = (cursor == null || cursor.getCount() == 0);
			ContentValues cv = new ContentValues();
			cv.put(KEY, key);
			cv.put(VALUE, value);
			if (add) {
				db.insert(getTableName(), null, cv);
			} else {
				db.update(getTableName(), cv, selection, arg);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
