/*
 * Caches article list entries per channel in a SQLite table whose name and content URI each
 * subclass supplies. Inserts skip an article already stored for the same channel and join an outer
 * transaction when one is open. They also record the channel in the shared static
 * mProcessingChannelId, so notifyDataChanged can target a channel-specific URI. Updates and
 * deletes register the table with CJDatabaseHelper, write, then report whether rows changed, so
 * the helper notifies observers only on success. Reads return a live Cursor that the caller must
 * close.
 */
package com.raldevan.caijie.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.NewsSimpleInfo;

import java.util.List;

public abstract class BaseSimpleTable implements CJTable{
	public static final String _ID = "_id";
	/**
	 * Static, so every subclass instance shares it. insert sets it to the channel being written,
	 * deleting ALL sets it to ALL, and it keeps that value until the next such call.
	 */
	public static String mProcessingChannelId = "" ;
	public static final String CHANNEL_ID = "channel_id";
	public static final String NEWS_ID = "news_id";
	public static final String TITLE = "title";
	public static final String IMGS = "imgs";
	public static final String TAG = "tag";
	public static final String STOCK_ID = "stock_id";
	public static final String TIME = "time";
	public static final String LAYOUT = "layout";
	public static final String DURATION = "duration";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String HASREAD = "hasread";
	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
        
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
        sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(CHANNEL_ID).append(" TEXT, ");
        sql.append(NEWS_ID).append(" TEXT, ");
        sql.append(TITLE).append(" TEXT, ");
        // IMGS holds all image URLs of an entry in one TEXT value, joined with ';' by insert.
        sql.append(IMGS).append(" TEXT, ");
        sql.append(TAG).append(" TEXT, ");
        sql.append(STOCK_ID).append(" TEXT, ");
        sql.append(TIME).append(" TEXT, ");
        sql.append(LAYOUT).append(" INTEGER, ");
        sql.append(HASREAD).append(" INTEGER, ");
        sql.append(COMMENT_COUNT).append(" INTEGER, ");
        sql.append(DURATION).append(" INTEGER ");
        
        sql.append(" ) ");
        db.execSQL(sql.toString());  
	}
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version difference drops and recreates the table, emptying every cached channel list.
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
    	// Example: with a table URI ending in /news while channel 12 is being processed, the
    	// notified URI ends in /news/12. With an empty id, only the table URI is notified.
    	Uri url = getUri();
    	// Notify the channel-specific URI when a channel is being processed
    	if(!mProcessingChannelId.isEmpty())
    		url = Uri.parse(getUri().toString() + "/" + mProcessingChannelId);
    	CJApplication.getInst().getContentResolver().notifyChange(url, null);
    }

	public abstract Uri getContentUri();
	public abstract String getTableName();
	
	public Cursor getChannelSimpleNews(String channel_id){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		SQLiteDatabase db = help.getReadableDatabase();
		// Newest first by TIME, compared as text. The returned Cursor stays open and must be
		// closed by the caller.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + CHANNEL_ID + "=?" + " ORDER BY " + TIME + " DESC";
		return db.rawQuery(sql, new String[]{channel_id}); 
	}
	
	public void insertAll(List<NewsSimpleInfo> datas , String channel_id){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		// The table is registered before the loop, so the final notification covers it even when
		// every item is a duplicate and insert registers nothing.
		help.addNotifyChangeTable(this);
		SQLiteDatabase db = help.getWritableDatabase();
		db.beginTransaction();
		for(NewsSimpleInfo info : datas){
			insert(info, channel_id);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		help.notifyTableChangeResult(true);
	}
	
	public boolean insert(NewsSimpleInfo info , String channel_id){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		SQLiteDatabase db = help.getWritableDatabase();
		// newsId is concatenated with an empty string so the selection argument is a String,
		// whatever the field's type.
		Cursor cursor = db.query(getTableName(), null, NEWS_ID + "=? and " + CHANNEL_ID + "=?",
				new String[]{"" + info.newsId,channel_id}, null, null, null);
		// Already stored for this channel
		if(cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if(cursor != null)
			cursor.close();
		
		// Set before the insert so the later notifyDataChanged builds the URI for this channel.
		mProcessingChannelId = channel_id;
		help.addNotifyChangeTable(this);
		help.addNotifyChangeTable(this);
		// Inside insertAll's transaction, this insert neither commits nor notifies. Called alone,
		// it runs and reports its own transaction.
		boolean hasInTrans = db.inTransaction();
		if(!hasInTrans)
			db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(CHANNEL_ID, channel_id);
		values.put(NEWS_ID, info.newsId);
		values.put(TITLE, info.title);
        String imgs = "";
        // imgUrls must be non-null. Each URL gets a trailing ';' and the last one is cut below, so
        // ["a","b"] becomes "a;b;" then "a;b". An empty list stays "" because the end index is
        // clamped to 0.
        for(String url : info.imgUrls)
        	imgs += url + ";";
        imgs = imgs.substring(0, (imgs.length() - 1) < 0 ? 0 : (imgs.length() - 1));
        values.put(IMGS, imgs);
        values.put(TAG, info.tag);
        values.put(STOCK_ID, info.stockId);
        values.put(TIME, info.time);
        values.put(LAYOUT, info.layout);
        values.put(DURATION, info.duration);
        values.put(COMMENT_COUNT, info.commentCount);
        values.put(HASREAD, info.hasread);
		long result = db.insert(getTableName(), null, values);
		if(result != -1){
			info.recordId = result;
			if(!hasInTrans){
				db.setTransactionSuccessful();
				db.endTransaction();
				help.notifyTableChangeResult(true);
			}
		}else{
			if(!hasInTrans){
				db.endTransaction();
				help.notifyTableChangeResult(false);
			}
		}
		// true is returned both for a new row and for the duplicate skipped above.
		return result != -1;
	}
	
	public void deleteAllNewsByChannelId(String channel_id){
		// Defaults to notifying observers only when rows were actually deleted.
		deleteAllNewsByChannelId(channel_id, true);
	}
	
	public void updataNewsCommentNum(String newsId , int num){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		help.addNotifyChangeTable(this);
		SQLiteDatabase db = help.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COMMENT_COUNT, num);
		// CHANNEL_ID is not in the condition, so this matches the article in every channel it is
		// cached in. No match means no notification.
		int count = db.update(getTableName(), values, NEWS_ID + " = ?", new String[]{String.valueOf(newsId)});
		help.notifyTableChangeResult(count != 0);
	}
	
	/**
	 * Uses the same path as the comment count update, setting hasread on every row with this news
	 * id.
	 */
	public void updataNewReadState(String newsId , int state){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		help.addNotifyChangeTable(this);
		SQLiteDatabase db = help.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(HASREAD, state);
		int count = db.update(getTableName(), values, NEWS_ID + " = ?", new String[]{String.valueOf(newsId)});
		help.notifyTableChangeResult(count != 0);
	}
	
	public void deleteAllNewsByChannelId(String channel_id,boolean isNotify){
		CJDatabaseHelper help = CJDatabaseHelper.instance();
		help.addNotifyChangeTable(this);
		SQLiteDatabase db = help.getReadableDatabase();
		int re ;
		// channel_id must be non-null. The literal ALL clears the whole table and sets the
		// processing channel, so the notification goes to the URI ending in /ALL.
		if(channel_id.equals("ALL")){
			mProcessingChannelId = "ALL";
			re = db.delete(getTableName(), null, null);
		}else
			re = db.delete(getTableName(), CHANNEL_ID + "= ?", new String[]{channel_id}); 
		// With isNotify false, observers are notified even when nothing was deleted. With isNotify
		// true, an empty delete only clears the pending list.
		help.notifyTableChangeResult(re != 0 || !isNotify); 
	}
}
