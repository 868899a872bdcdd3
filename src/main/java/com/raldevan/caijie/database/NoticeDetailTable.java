/*
 * Ties the shared BaseDetailTable logic to the noticedetail_table name and its content URI, adding
 * no behaviour of its own.
 */
package com.raldevan.caijie.database;

import android.net.Uri;

import com.raldevan.caijie.database.base.BaseDetailTable;

public class NoticeDetailTable extends BaseDetailTable {

	public NoticeDetailTable() {
		super();
	}

	public static final String TABLE_NAME = "noticedetail_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/noticedetail_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
}
