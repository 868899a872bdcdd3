/*
 * Stores full article records in a SQLite table whose name and content URI each subclass supplies,
 * and reads them back by article id. Writes go through the shared CJDatabaseHelper. insert
 * registers this table as pending, and once the insert commits, the helper calls
 * notifyDataChanged, which notifies the content resolver on the table URI. insertAll wraps many
 * inserts in one transaction, so each nested insert leaves commit and notification to it, and
 * observers hear one change for the whole batch.
 */
package com.raldevan.caijie.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.NewsDetailInfo;

import java.util.List;

public abstract class BaseDetailTable implements CJTable{
	public static final String _ID = "_id";
	public static final String NEWS_ID = "news_id";
	public static final String TITLE = "title";
	public static final String TAG = "tag";
	public static final String STOCK_ID = "stock_id";
	public static final String TIME = "time";
	public static final String CONTENT = "content";
	public static final String NEWS_URL = "news_url";
	public static final String VIDEO_URL = "video_url";
	public static final String VIDEO_TIME = "video_time";
	public static final String VIDEO_COVER_URL = "video_cover_url";
	public static final String TYPE = "type";
	public static final String DESCRIPTION = "description";//摘要
	public static final String EDITOR = "editor";//编辑者
	public static final String AUTHOR = "author";//作者
	public static final String SOURCE = "source";//文章来源	
	public static final String FILEPATH = "filepath";//文件路径	
	
	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// Column names here must match the keys insert puts into ContentValues, or SQLite rejects
		// the insert. _id is the SQLite row id that insert copies into recordId.
		StringBuffer sql = new StringBuffer();
        
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
        sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(NEWS_ID).append(" TEXT, ");
        sql.append(TITLE).append(" TEXT, ");
        sql.append(TAG).append(" TEXT, ");
        sql.append(STOCK_ID).append(" TEXT, ");
        sql.append(TIME).append(" TEXT, ");
        sql.append(CONTENT).append(" TEXT, ");
        sql.append(NEWS_URL).append(" TEXT, ");
        sql.append(VIDEO_URL).append(" TEXT, ");
        sql.append(VIDEO_TIME).append(" INTEGER, ");
        sql.append(VIDEO_COVER_URL).append(" TEXT, ");
        sql.append(DESCRIPTION).append(" TEXT, ");
        sql.append(AUTHOR).append(" TEXT, ");
        sql.append(SOURCE).append(" TEXT, ");
        sql.append(EDITOR).append(" TEXT, ");
        sql.append(FILEPATH).append(" TEXT, ");
        sql.append(TYPE).append(" INTEGER ");
        
        sql.append(" ) ");
        db.execSQL(sql.toString());  
	}
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version difference, up or down, drops the table and rebuilds it empty, so cached
		// articles are discarded rather than migrated.
		if(oldVersion != newVersion){
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreateTable(db);
        }  
	}
	@Override
	public Uri getUri(){
		return getContentUri();
	}
    @Override
    public void notifyDataChanged() {
    	CJApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }

	public abstract Uri getContentUri();
	public abstract String getTableName();
	
	public NewsDetailInfo getNewsDetailInfo(String newsId){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		SQLiteDatabase db = help.getReadableDatabase();
		// If several rows share the id, ascending TIME order means the earliest is returned. TIME
		// is a TEXT column, so the order follows string comparison.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + NEWS_ID + "=?" + " ORDER BY " + TIME;
		Cursor c = null;
		NewsDetailInfo info = null;
		try {  
			c = db.rawQuery(sql, new String[]{newsId});  
			// When no row matches, info stays null, so callers must handle a missing article.
			if (c.moveToNext()) {  
				info = NewsDetailInfo.createFromCursor(c);  
			}  
		} finally {  
			// rawQuery can throw before c is assigned, which is why c is checked before closing.
			if (c != null)  
				c.close();  
		}  
		return info;
	}
	
	public void insertAll(List<NewsDetailInfo> datas){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		SQLiteDatabase db = help.getWritableDatabase();
		// Each insert sees inTransaction() as true, so it neither commits nor notifies. The single
		// notifyTableChangeResult(true) below fires for the whole batch, using the table each
		// insert registered. An empty list commits nothing and notifies only tables already
		// pending in the helper.
		db.beginTransaction();
		for(NewsDetailInfo info : datas){
			insert(info);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		help.notifyTableChangeResult(true);
	}
	
	public boolean insert(NewsDetailInfo info){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		SQLiteDatabase db = help.getWritableDatabase();
		help.addNotifyChangeTable(this);
		// hasInTrans decides ownership: only when no outer transaction is open does this call
		// begin, commit or end one and report the result to the helper.
		boolean hasInTrans = db.inTransaction();
		if(!hasInTrans)
			db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(NEWS_ID, info.newsId);
		values.put(TITLE, info.title);
        values.put(TAG, info.tag);
        values.put(STOCK_ID, info.stockId);
        values.put(TIME, info.time);
        values.put(CONTENT, info.content);
        values.put(NEWS_URL, info.newsUrl);
        values.put(VIDEO_URL, info.videoUrl);
        // The field videoDuration is written to the video_time INTEGER column.
        values.put(VIDEO_TIME, info.videoDuration);
        values.put(VIDEO_COVER_URL, info.videoCover);
        values.put(TYPE, info.type);
        values.put(DESCRIPTION, info.description);
        values.put(EDITOR, info.editor);
        values.put(AUTHOR, info.author);
        values.put(SOURCE, info.source);
        values.put(FILEPATH, info.filepath);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
		long result = db.insert(getTableName(), null, values);
		if(result != -1){
			info.recordId = result;
			if(!hasInTrans){
				db.setTransactionSuccessful();
				db.endTransaction();
				help.notifyTableChangeResult(true);
			}
		}else{
			// Ending without setTransactionSuccessful rolls the insert back, and false clears the
			// pending list without notifying.
			if(!hasInTrans){
				db.endTransaction();
				help.notifyTableChangeResult(false);
			}
		}
		return result != -1;
	}
}
