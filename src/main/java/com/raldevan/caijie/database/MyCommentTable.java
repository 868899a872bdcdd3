/*
 * Stores NewsSimpleInfo rows through BaseSimpleTable under its own table name and URI. The three
 * wrappers forward to the base class with an empty string as the tag argument of insert and as the
 * channel of getChannelSimpleNews.
 */
package com.raldevan.caijie.database;

import android.database.Cursor;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;

import java.util.List;

public class MyCommentTable extends BaseSimpleTable {
	public static final String TABLE_NAME = "my_comment_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/my_comment_table");
	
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
		return  super.getChannelSimpleNews("");
	}
}
