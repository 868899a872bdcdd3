/*
 * Adds a video URL update to the BaseDetailTable logic for news details. Every statement names the
 * table through getTableName, so subclasses that override it and getContentUri reuse this method
 * against their own table.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.database.base.BaseDetailTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;

/** 详情表*/
public class NewsDetailTable extends BaseDetailTable {
	public static final String TABLE_NAME = "newsdetail_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/newsdetail_table");
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	
	public int updataVideoUrl(String newsId, String videoUrl){
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getWritableDatabase();

		String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{newsId});
		
		NewsDetailInfo info = null;
		try {
			// Only the first row for newsId is read. Its recordId selects the single row to update
			// once the cursor is closed.
			if (cursor.moveToNext()) {
				info = NewsDetailInfo.createFromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (info != null) {
			ContentValues cv = new ContentValues();
			cv.put("video_url", videoUrl);
			// Returns the number of rows updated, 0 or 1 since the match is on _id, or -1 when
			// newsId has no row.
			return db.update(getTableName(), cv, "_id=?", new String[] {info.recordId + ""});
		}else {
			return -1;
		}
		
	}
}
