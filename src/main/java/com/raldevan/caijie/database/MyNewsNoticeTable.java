/*
 * Stores news notices as BaseSimpleTable rows in its own table. It can look up a single item by
 * news_id, and its insert forwards an empty second argument to the base class.
 */
package com.raldevan.caijie.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;

/**简讯表*/
public class MyNewsNoticeTable extends BaseSimpleTable {
	public static final String TABLE_NAME = "newsnotice_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/newsnotice_table");
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	
	public NewsSimpleInfo queryNewsById(String newsId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// String concatenation turns a null newsId into the text "null". The first matching row is
		// mapped, and null is returned when none matches.
		Cursor cursor = db.query(getTableName(), null, "news_id=?", new String[] {"" + newsId} , null, null, null);
		NewsSimpleInfo newsSimpleInfo = null;
		
		if (cursor.moveToNext()) {
			newsSimpleInfo = NewsSimpleInfo.createFromCursor(cursor);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return newsSimpleInfo;
	}
	
	public boolean insert(NewsSimpleInfo simpleNewsInfo) {
		return super.insert(simpleNewsInfo, "");
	}

}
