/*
 * Keeps report records in reportdata_table until they are read back and deleted by row id. insert
 * writes one ReportData, queryAllReportData returns every row in _id order, and
 * removeReportDataList deletes a given batch by recordId. Both writes register this table with
 * CJDatabaseHelper through addNotifyChangeTable before changing rows and call
 * notifyTableChangeResult afterwards; notifyDataChanged itself is empty here.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.bean.ReportData;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

import java.util.ArrayList;
import java.util.List;

public class ReportDataTable implements CJTable {
	
	public static final String TABLE_NAME = "reportdata_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.wenchou.client/reportdata_table");
	
	public static final String _ID = "_id";
	public static final String PAGE = "page";
	public static final String ACTION = "action";
	public static final String DETAIL = "detail";
	public static final String TIME = "time";
	public static final String DEVICEID = "deviceid";
	public static final String CLIENTNAME = "clientname";
	public static final String CLIENTOS = "clientos";
	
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
		str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		str.append(PAGE).append(" TEXT, ");
		str.append(ACTION).append(" TEXT, ");
		str.append(DETAIL).append(" TEXT, ");
		str.append(TIME).append(" INTEGER, ");
		str.append(DEVICEID).append(" TEXT, ");
		str.append(CLIENTNAME).append(" TEXT, ");
		str.append(CLIENTOS).append(" TEXT ");
		str.append(" ) ");
		db.execSQL(str.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void notifyDataChanged() {
	}
	
	/**
	 * insert report data
	 */
	public void insert(ReportData reportData) {
		CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The helper is given this table before the write and told the result after it, the same
		// pairing removeReportDataList keeps.
		dbHelper.addNotifyChangeTable(this);
		ContentValues values = new ContentValues();
		values.put(PAGE, reportData.page);
		values.put(ACTION, reportData.action);
		values.put(DETAIL, reportData.detail);
		values.put(TIME, reportData.operationTime);
		values.put(DEVICEID, reportData.deviceId);
		values.put(CLIENTNAME, reportData.clientName);
		values.put(CLIENTOS, reportData.clientOS);
		db.insert(TABLE_NAME, null, values);
		dbHelper.notifyTableChangeResult(true);
	}
	
	/**
     * 查询所有上报的数据
     */
	public List<ReportData> queryAllReportData() {
		List<ReportData> retList = new ArrayList<ReportData>();
		CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // The autoincrement _id only grows, so ordering by it returns rows oldest insert first.
	    String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + _ID;
	    Cursor cursor = null;
	    try {
	    	cursor = db.rawQuery(sql, null);
	    	while(cursor.moveToNext()) {
	    		ReportData info = ReportData.createFromCursor(cursor);
	    		retList.add(info);
	    	}
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
		return retList;
	}
	
	/**
     * 删除指定上报的数据
     */
	public boolean removeReportDataList(List<ReportData> reportDataList) {
		// A null or empty list returns false without touching the database, since no WHERE clause
		// could be built.
		if (reportDataList == null || reportDataList.size() == 0) {
			return false;
		}
		CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    dbHelper.addNotifyChangeTable(this);
	    // If the caller already holds a transaction, the delete joins it and this method neither
	    // commits nor notifies; only a transaction opened here is marked successful, ended and
	    // followed by notifyTableChangeResult(true).
	    boolean hasTransaction = db.inTransaction();
		if (!hasTransaction) {
			db.beginTransaction();
		}
		StringBuilder sql = new StringBuilder();
	    sql.append("DELETE FROM ").append(TABLE_NAME);
	    sql.append(" WHERE ");
	    // Builds one statement with an OR term per record: recordIds 3, 7 and 9 give DELETE FROM
	    // reportdata_table WHERE _id=3 OR _id=7 OR _id=9, with the ids appended as text rather
	    // than bound.
	    for(int i = 0; i < reportDataList.size(); i++) {
	    	if (i != 0) {
	    		sql.append(" OR ");
	    	}
	    	ReportData info = reportDataList.get(i);
	    	sql.append(_ID).append("=").append(info.recordId + "");
	    }
    	db.execSQL(sql.toString());
    	if (!hasTransaction) {
	    	db.setTransactionSuccessful();
	    	db.endTransaction();
	    	dbHelper.notifyTableChangeResult(true);
	    }
		// Returns true once the statement has run, whatever number of rows it removed.
		return true;
	}

}
