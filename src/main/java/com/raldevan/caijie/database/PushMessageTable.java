/*
 * Stores push messages in push_msg_table: it creates the schema, writes one PushMessageInfo per
 * row and reads message history back filtered by type. The column-name constants are shared by the
 * CREATE statement, the insert values and the query selections, so renaming one changes all three.
 * An insert notifies observers of CONTENT_URI through the application's content resolver.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

import java.util.ArrayList;
import java.util.List;

public class PushMessageTable implements CJTable {
    
    public final static Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/push_msg_table");
    public static final String TABLE_NAME = "push_msg_table";
    public static final String _ID = "_id";
    public static final String NEWSID = "newsid";
    public static final String LAYOUT = "layout";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String MSG = "msg";
    public static final String USERID = "userid";
    
    @Override
    public Uri getUri() {
        return CONTENT_URI;
    }
    
    /**
     * IF NOT EXISTS lets this run against a database that already holds the table without raising
     * an error.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        // SQLite fills _id on insert, which is why the insert below puts no value for it.
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(NEWSID).append(" TEXT, ");
        str.append(LAYOUT).append(" INTEGER, ");
        str.append(TYPE).append(" INTEGER, ");
        str.append(TIME).append(" INTEGER, ");
        str.append(MSG).append(" TEXT, ");
        str.append(USERID).append(" TEXT ");
        str.append(" ) ");
        db.execSQL(str.toString());
        
    }
    /**
     * Does nothing, so a version change leaves this table's schema and rows as they are.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
    }
    @Override
    public void notifyDataChanged() {
        CJApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }
    
    /**
     * 插入推送信息
     */
    public void insertPushMessageInfo(PushMessageInfo info) {
        CJDatabaseHelper helper = CJDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(NEWSID, info.newsid);
        values.put(LAYOUT, info.layout);
        values.put(TYPE, info.type);
        values.put(TIME, info.time);
        values.put(MSG, info.msg);
        values.put(USERID, info.userid);
        db.insert(TABLE_NAME, null, values);
        // Observers are told of the change straight after the insert, which runs outside any
        // transaction; the row id returned by db.insert is not used.
        CJApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }
    
    /**
     * 按照推送类型，查询推送历史记录
     */
    public List<PushMessageInfo> queryMsg(int type, String userid) {
        List<PushMessageInfo> list = new ArrayList<PushMessageInfo>();
        CJDatabaseHelper helper = CJDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        // For TYPE_MSG the rows are also limited to the given userid; for any other type the
        // userid argument is ignored and every user's rows match.
        if (type == PushMessageInfo.TYPE_MSG) { // 类型1按用户筛选
            cursor = db.query(TABLE_NAME, null, TYPE + " = ? and " + USERID + " = ? ", 
                    new String[] {type + "", userid}, null, null, TIME);
        } else {
            // Both branches order by time ascending, so the oldest message is first in the
            // returned list.
            cursor = db.query(TABLE_NAME, null, TYPE + "=?", new String[] {type + ""}, null, null, TIME);
        }
        if (cursor != null) {
            while(cursor.moveToNext()) {
                PushMessageInfo info = PushMessageInfo.createFromCursor(cursor);
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }
}
