/*
 * Records reading history as BaseSimpleTable rows. The insert override keeps one entry per news
 * item: a repeat visit only refreshes the stored time, while a first visit fills in tag and time
 * and then inserts. delete and deleteAll remove rows and tell the helper whether anything was
 * removed. getSimpleNewsList reads the history back into a list.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryTable extends BaseSimpleTable {
	public static final String TABLE_NAME = "my_history_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/my_history_table");
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	
	@Override
	public boolean insert(NewsSimpleInfo simpleNewsInfo, String tag) {
		boolean result;
		// When history exists, every row for newsId gets the current epoch milliseconds as its
		// time text. True is returned whatever number of rows changed.
		if (hasHistory(simpleNewsInfo.newsId)) {
			CJDatabaseHelper helper = CJDatabaseHelper.instance();
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("time", System.currentTimeMillis() + "");
			db.update(getTableName(), cv, "news_id = ?", new String[]{simpleNewsInfo.newsId});
			result = true;
		} else {
			// tag must be non-null here, since isEmpty is called on it. The caller's tag only
			// fills an empty one, and the bean itself is modified, its time included.
			if (simpleNewsInfo.tag.isEmpty()) {
				simpleNewsInfo.tag = tag;
			}
			simpleNewsInfo.time = System.currentTimeMillis() + "";
			// The tag argument has already been applied, so the base insert receives an empty
			// string.
			result = super.insert(simpleNewsInfo, "");
		}
		
		
		return result;
	}

	public void insertAll(List<NewsSimpleInfo> simpleNewsInfoArray) {
		super.insertAll(simpleNewsInfoArray, "");
	}

	public void delete(String newsId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getReadableDatabase();

		int result = db.delete(getTableName(), "news_id=?", new String[]{String.valueOf(newsId)});
		
		helper.notifyTableChangeResult(result != 0);
	}
	
	public void deleteAll() {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getReadableDatabase();

		// A null where clause deletes every history row.
		int result = db.delete(getTableName(), null, null);

		helper.notifyTableChangeResult(result != 0);
	}
	
	/** 查询是否有历史记录*/
	public boolean hasHistory(String newsId) {
		String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ";
		
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{newsId});
		
		boolean res = false;
		if (cursor != null && cursor.getCount() > 0) {
			res = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return res;
	}
	
	public List<NewsSimpleInfo> getSimpleNewsList() {
		List<NewsSimpleInfo> list = new ArrayList<NewsSimpleInfo>();
		Cursor c = super.getChannelSimpleNews("");
		while (c.moveToNext()) {
			NewsSimpleInfo simpleNewsInfo = NewsSimpleInfo.createFromCursor(c);
			list.add(simpleNewsInfo);
		}
		c.close();
		
		return list;
	}
}
