/*
 * Reuses NewsSimpleTable's storage logic against its own table name and URI. These wrappers pass
 * an empty string as the extra argument of the inherited insert methods and as the channel of
 * getChannelSimpleNews, so callers never supply either.
 */
package com.raldevan.caijie.database;

import android.database.Cursor;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;

import java.util.List;

public class EquitySimpleTable extends NewsSimpleTable {
	public static final String TABLE_NAME = "equitysimple_table";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/equitysimple_table");
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	
	public boolean insert(NewsSimpleInfo simpleNewsInfo) {
		return super.insert(simpleNewsInfo, "");
	}
	
	public void insertAll(List<NewsSimpleInfo> simpleNewsInfoArray) {
		super.insertAll(simpleNewsInfoArray, "");
	}
	
	public Cursor getSimpleNewsCursor() {
		return super.getChannelSimpleNews("");
	}
	
}
