/*
 * Pairs a stock code with its name, read from JSON or a database row using the same key names,
 * code and name, on both paths; missing JSON keys give empty strings.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class StockInfo implements Serializable{
    
	private static final long serialVersionUID = 5682012973337719765L;
	
	public String code;
	public String name;

	public static StockInfo createFromJson(JSONObject json) {
		StockInfo info = new StockInfo();
		info.code = json.optString("code");
		info.name = json.optString("name");
		return info;
	}
	
	public static StockInfo createFromCursor(Cursor cursor) {
		StockInfo info = new StockInfo();
		info.code = cursor.getString(cursor.getColumnIndex("code"));
		info.name = cursor.getString(cursor.getColumnIndex("name"));
		return info;
	}
}
