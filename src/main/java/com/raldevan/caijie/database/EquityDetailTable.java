package com.raldevan.caijie.database;

import android.net.Uri;

/**
 * Inherits every method from NewsDetailTable; only the table name and URI differ.
 */
public class EquityDetailTable extends NewsDetailTable {
	public static final String TABLE_NAME = "equitysdetail_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/equitysdetail_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
}
