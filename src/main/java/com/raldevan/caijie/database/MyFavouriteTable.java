/*
 * Keeps favourited news as BaseSimpleTable rows in its own table. Inserts forward an empty second
 * argument, deleteFavourite removes rows by news_id, and isFavourite tests membership.
 * getSimpleNewsList reads the rows returned for the empty channel into a list.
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

public class MyFavouriteTable extends BaseSimpleTable {
	public static final String TABLE_NAME = "my_favourite_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/my_favourite_table");
	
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
	
	public void deleteFavourite(String newsId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getReadableDatabase();

		// String.valueOf on a null newsId yields the text "null". Every row with the id is
		// removed, and the helper is told whether any was.
		int result = db.delete(getTableName(), "news_id=?", new String[]{String.valueOf(newsId)});

		helper.notifyTableChangeResult(result != 0);
	}
	
	/** 查询是否收藏*/
	public boolean isFavourite(String newsId) {
		String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ";
		
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{newsId});
		
		boolean res = false;
		// True when at least one row has newsId; duplicate rows still count as one favourite.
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
		// Each row becomes a new NewsSimpleInfo, and the cursor is closed once iteration ends.
		while (c.moveToNext()) {
			NewsSimpleInfo simpleNewsInfo = NewsSimpleInfo.createFromCursor(c);
			list.add(simpleNewsInfo);
		}
		c.close();
		
		return list;
	}
}
