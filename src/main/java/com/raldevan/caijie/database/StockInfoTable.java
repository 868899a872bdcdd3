/*
 * Holds a stock code-and-name lookup in stock_table, with exact lookup by code, a substring search
 * over code or name, a full clear, and single or batch inserts. Every write goes through
 * CJDatabaseHelper: the table is registered with addNotifyChangeTable and the outcome reported
 * with notifyTableChangeResult. insertAll opens one transaction and calls insert per item, and
 * because insert then finds a transaction already open, it neither commits nor notifies, leaving a
 * single commit and notification to insertAll.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.StockInfo;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

import java.util.ArrayList;
import java.util.List;

public class StockInfoTable implements CJTable {
    
    public final static Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/stock_table");
    public static final String TABLE_NAME = "stock_table";
    public static final String _ID = "_id";
    // code
    public static final String CODE = "code";
    // name
    public static final String NAME = "name";
    
    @Override
    public Uri getUri() {
        return CONTENT_URI;
    }
    
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        // code has no unique constraint, so inserting the same stock twice stores two rows; the
        // dictionary sync therefore clears the table (deleteAll) before it inserts the new list.
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(CODE).append(" TEXT, ");
        str.append(NAME).append(" TEXT");
        str.append(" ) ");
        db.execSQL(str.toString());
    }
    
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
    }
    
    @Override
    public void notifyDataChanged() {
        CJApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }
    
    /**
     * 查询股票信息
     */
    public StockInfo getStockInfo(String code) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        // Returns the first row whose code equals the argument exactly, or null when none does.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + CODE + "=?";
        Cursor cursor = sdb.rawQuery(sql, new String[] {code});
        StockInfo info = null;
        if(cursor.moveToNext()) {
            info = StockInfo.createFromCursor(cursor);
        }
        cursor.close();
        return info;
    }
    
    /**
     * 模糊查询股票信息
     */
    public List<StockInfo> queryStockByKey(String code) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + CODE + " like ? or " + NAME + " like ? ";
        // The same %key% pattern is bound to both placeholders, so a row matches when the key
        // occurs anywhere in its code or its name; for example "600" matches code "600519". Any %
        // or _ in the key acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII
        // letters.
        String pattern = "%" + code + "%";
        Cursor cursor = sdb.rawQuery(sql, new String[] {pattern, pattern});
        List<StockInfo> infoList = new ArrayList<StockInfo>();
        while(cursor.moveToNext()) {
            StockInfo info = StockInfo.createFromCursor(cursor);
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }
    
    /**
     * 删除全部股票
     */
    public void deleteAll() {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        // A null where clause deletes every row and returns the count; an already empty table
        // gives 0, which is reported to the helper as no change.
        int count = sdb.delete(TABLE_NAME, null, null);
        dbHelper.notifyTableChangeResult(count != 0);
    }

    /**
     * 批量插入
     */
    public void insertAll(List<StockInfo> infoList) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        // One outer transaction lets all rows commit together instead of one commit per row. A
        // failed insert does not stop the loop: its false result is ignored, and the rows that did
        // go in are still committed.
        sdb.beginTransaction();
        for (StockInfo info : infoList) {
            insert(info);
        }
        sdb.setTransactionSuccessful();
        sdb.endTransaction();
        dbHelper.notifyTableChangeResult(true);
    }
    
    /**
     * 插入
     * @return true if success, false is failure
     */
    public boolean insert(StockInfo info) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        long id = 0;
        // When a transaction is already open, as inside insertAll, this insert joins it and leaves
        // commit, rollback and notification to the code that opened it.
        boolean hasTransaction = sdb.inTransaction();
        if (!hasTransaction) {
            sdb.beginTransaction();
        }
        ContentValues values = new ContentValues();
        values.put(CODE, info.code);
        values.put(NAME, info.name);
        id = sdb.insert(TABLE_NAME, null, values);
        // An id of -1 counts as failure. A transaction opened here then ends without being marked
        // successful, so it rolls back and the helper is told false.
        if (id != -1) {
            if (!hasTransaction) {
                sdb.setTransactionSuccessful();
                sdb.endTransaction();
                dbHelper.notifyTableChangeResult(true);
            }
        } else {
            if (!hasTransaction) {
                sdb.endTransaction();
                dbHelper.notifyTableChangeResult(false);
            }
        }
        return id != -1;
    }

}
