/*
 * Holds one stored report record read from a database row, with page, action, detail, operation
 * time and device and client identifiers. It has no JSON factory and no serialization, and rows
 * are mapped column by column.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

public class ReportData {
    
    public long recordId;
    public String page;
    public String action;
    public String detail;
    /**
     * Filled from the column named time, not operation_time.
     */
    public long operationTime;
    public String deviceId;
    public String clientName;
    public String clientOS;
    
    /**
     * Every column listed here must exist in the cursor's projection.
     */
    public static ReportData createFromCursor(Cursor cursor) {
        ReportData data = new ReportData();
        data.recordId = cursor.getInt(
                cursor.getColumnIndex("_id"));
        data.page = cursor.getString(
                cursor.getColumnIndex("page"));
        data.action = cursor.getString(
                cursor.getColumnIndex("action"));
        data.detail = cursor.getString(
                cursor.getColumnIndex("detail"));
        data.operationTime = cursor.getLong(
                cursor.getColumnIndex("time"));
        data.deviceId = cursor.getString(
                cursor.getColumnIndex("deviceid"));
        data.clientName = cursor.getString(
                cursor.getColumnIndex("clientname"));
        data.clientOS = cursor.getString(
                cursor.getColumnIndex("clientos"));
        return data;
    }

}
