/*
 * Records downloaded news items in a table whose schema it creates itself: video URL, download
 * state, local file path and file size. Each write registers this table with addNotifyChangeTable
 * and reports the outcome with notifyTableChangeResult. insert and updataInfo open a transaction
 * only when none is active, so insertAll can wrap many inserts in one transaction and send one
 * notification.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadTable extends BaseSimpleTable {
	public static final String TABLE_NAME = "my_download_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/my_download_table");
	
	public static final String VIDEO_URL = "video_url";
	public static final String STATE = "state";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_SIZE = "fize_size";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("channel_id").append(" TEXT, ");
		sql.append("news_id").append(" TEXT, ");
		sql.append("title").append(" TEXT, ");
		sql.append("imgs").append(" TEXT, ");
		sql.append("tag").append(" TEXT, ");
		sql.append("stock_id").append(" TEXT, ");
		sql.append("time").append(" TEXT, ");
		sql.append("layout").append(" INTEGER, ");
		sql.append("duration").append(" INTEGER, ");
		sql.append(VIDEO_URL).append(" TEXT, ");
		sql.append(STATE).append(" INTEGER, ");
		sql.append(FILE_PATH).append(" TEXT, ");
		sql.append(FILE_SIZE).append(" INTEGER ");
		sql.append(" ) ");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Commits all rows together. Each insert sees the open transaction, so it skips its own commit
	 * and notification. checkExists is false, so items already stored are written again. A failed
	 * row makes only that insert return false, and the transaction still commits the rest.
	 */
	public void insertAll(List<DownloadNewsInfo> downloadNewsInfoList) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		for (DownloadNewsInfo newsInfo : downloadNewsInfoList) {
			insert(newsInfo, false);
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.notifyTableChangeResult(true);
	}
	
	public boolean insert(DownloadNewsInfo downloadNewsInfo, boolean checkExists) {
		// With checkExists true, an item whose news_id already has a row is refused and false is
		// returned; with false, duplicates are written.
		if (getDownloadNews(downloadNewsInfo.newsId) != null && checkExists) {
			return false;
		}
		
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		helper.addNotifyChangeTable(this);
		
		// Joins a caller's open transaction instead of nesting; only the call that began the
		// transaction ends it and notifies.
		boolean inTrans = db.inTransaction();
		if (!inTrans) {
			db.beginTransaction();
		}

		ContentValues cv = new ContentValues();
		cv.put("channel_id", "");
		cv.put("news_id", downloadNewsInfo.newsId);
		cv.put("title", downloadNewsInfo.title);
		// Joins imgUrls, which must be non-null, with semicolons and drops the trailing one. [a,
		// b] builds "a;b;" of length 4, cut at 3 to "a;b". An empty list gives index -1, clamped
		// to 0, which yields an empty string.
		String img = "";
		for (String url : downloadNewsInfo.imgUrls) {
			img += url + ";";
		}
		int index = img.length() - 1;
		if (index < 0) {
			index = 0;
		}
		img = img.substring(0, index);
		cv.put("imgs", img);
		cv.put("tag", downloadNewsInfo.tag);
		cv.put("stock_id", downloadNewsInfo.stockId);
		cv.put("time", downloadNewsInfo.time);
		cv.put("layout", downloadNewsInfo.layout);
		cv.put("duration", downloadNewsInfo.duration);
		cv.put(VIDEO_URL, downloadNewsInfo.videoUrl);
		cv.put(STATE, downloadNewsInfo.state);
		cv.put(FILE_PATH, downloadNewsInfo.filePath);
		cv.put(FILE_SIZE, downloadNewsInfo.fileSize);
		
		long newId = db.insert(getTableName(), null, cv);
		
		// On success the generated row id is copied into the bean's recordId. Without an outer
		// transaction, a failed insert ends the transaction uncommitted and reports false.
		if (newId != -1) {
			downloadNewsInfo.recordId = newId;
			if (!inTrans) {
				db.setTransactionSuccessful();
				db.endTransaction();
				helper.notifyTableChangeResult(true);
			}
		} else {
			if (!inTrans) {
				db.endTransaction();
				helper.notifyTableChangeResult(false);
			}
		}
		
		return newId != -1;
	}
	
	public boolean updataInfo(String newsId, int state, long fizeSize) {
		// Works through getDownloadNews, so when several rows share a news_id, only the newest one
		// by time is updated; returns false when none exists.
		DownloadNewsInfo downloadNews = getDownloadNews(newsId);
		if (downloadNews == null) {
			return false;
		}
		
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		helper.addNotifyChangeTable(this);
		
		boolean inTrans = db.inTransaction();
		if (!inTrans) {
			db.beginTransaction();
		}

		ContentValues cv = new ContentValues();
		cv.put(MyDownloadTable.STATE, state);
		cv.put(MyDownloadTable.FILE_SIZE, fizeSize);
		
		long update = db.update(MyDownloadTable.TABLE_NAME, cv, "_id=?", new String[] {downloadNews.recordId + ""});
		
		if (update != 0) {
			downloadNews.recordId = update;
			if (!inTrans) {
				db.setTransactionSuccessful();
				db.endTransaction();
				helper.notifyTableChangeResult(true);
			}
		} else {
			if (!inTrans) {
				db.endTransaction();
				helper.notifyTableChangeResult(false);
			}
		}
			
		return update != 0;
	}
	
	/**
	 * Returns the newest row for newsId, or null, and closes the cursor on both paths. The time
	 * column is TEXT, so the ordering compares strings.
	 */
	public DownloadNewsInfo getDownloadNews(String newsId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ORDER BY time DESC";

		Cursor cursor = db.rawQuery(sql, new String[] { newsId });

		if (cursor.moveToNext()) {
			DownloadNewsInfo downloadNewsInfo = DownloadNewsInfo
					.createFromCursor(cursor);
			cursor.close();
			return downloadNewsInfo;
		} else {
			cursor.close();
			return null;
		}
	}
	
	public List<DownloadNewsInfo> getDownloadNewsList() {
		List<DownloadNewsInfo> list = new ArrayList<DownloadNewsInfo>();
		// Reads through the inherited getChannelSimpleNews with an empty channel; insert always
		// stores channel_id as an empty string. Each row is mapped with
		// DownloadNewsInfo.createFromCursor.
		Cursor c = super.getChannelSimpleNews("");
		while (c.moveToNext()) {
			DownloadNewsInfo downloadNewsInfo = DownloadNewsInfo.createFromCursor(c);
			list.add(downloadNewsInfo);
		}
		c.close();
		
		return list;
	}
	
	public boolean delete(String newsId) {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		helper.addNotifyChangeTable(this);
		
		// Removes every row with this news_id; the helper is told of a change only when at least
		// one row was deleted.
		int delete = db.delete(MyDownloadTable.TABLE_NAME, "news_id =?", new String[] {newsId});
		helper.notifyTableChangeResult(delete != 0);
		
		return delete != 0;
	}
}
