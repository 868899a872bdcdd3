/*
 * Binds the base simple-table logic to newssimple_table and its content URI, and adds three read
 * queries on it. Two return the single row for a news_id, and the third lists a channel's rows
 * whose news_id is not yet in newsdetail_table. Each query opens the readable database from
 * CJDatabaseHelper.instance(), builds NewsSimpleInfo objects from the cursor and closes the cursor
 * before returning.
 */
package com.raldevan.caijie.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsSimpleTable extends BaseSimpleTable {
    
    public static final String TABLE_NAME = "newssimple_table";
    public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/newssimple_table");
    
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
    
    /**
     * 查询新闻简介
     */
    public NewsSimpleInfo queryNewsById(String newsId) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        // Only the first matching row is read, and with no ORDER BY, SQLite decides which row
        // comes first when one news_id is stored more than once.
        Cursor cursor = sdb.query(getTableName(), null, "news_id=?", new String[] {newsId + ""}, 
                null, null, null);
        NewsSimpleInfo info = null;
        if(cursor.moveToNext()) {
            info = NewsSimpleInfo.createFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

	/**
	 * 获取简要新闻信息
	 */
	public NewsSimpleInfo getNewsInfo(String newsid) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorting by time descending makes the single row read below the newest one when a news_id
		// has several rows.
		String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ORDER BY time DESC";
		Cursor cursor = db.rawQuery(sql, new String[]{newsid});
		if (cursor.moveToNext()) {
			NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
			cursor.close();
			return info;
		} else {
			cursor.close();
			return null;
		}
	}
	
	/**
	 * 获取当前频道所有未下载详情的新闻
	 */
	public List<NewsSimpleInfo> queryAllToDownloadDetail(String channelId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The subquery drops every row whose news_id already appears in newsdetail_table, so a
		// news item leaves this list once its detail is stored; both table names are written out
		// literally here.
		String sql = "select * from newssimple_table where news_id not in (select news_id from newsdetail_table)"
				+ " and channel_id =?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(channelId)});
		// When nothing matches, an empty list is returned, never null.
		List<NewsSimpleInfo> list = new ArrayList<NewsSimpleInfo>();
		while (cursor.moveToNext()) {
			NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
			list.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
}
