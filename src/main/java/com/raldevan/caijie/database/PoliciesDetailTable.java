/*
 * Ties the shared BaseDetailTable logic to the ploiciesdetail_table name and its content URI,
 * adding no behaviour of its own.
 */
package com.raldevan.caijie.database;

import android.net.Uri;

import com.raldevan.caijie.database.base.BaseDetailTable;

public class PoliciesDetailTable extends BaseDetailTable {

	public PoliciesDetailTable() {
		super();
	}

	public static final String TABLE_NAME = "ploiciesdetail_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/ploiciesdetail_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
}
