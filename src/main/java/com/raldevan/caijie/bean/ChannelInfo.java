/*
 * Holds one news channel, filled either from server JSON or from a local database row. The JSON
 * path sets ownership from a caller flag and leaves recordId and orderId at 0. The cursor path
 * reads those two from the row's _id and order_id columns.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 新闻频道信息.
 * 
 */
public class ChannelInfo implements Serializable {
	/** 普通频道. **/
	public static final int COMMON_CHANNEL = 0;
	/** 闻道频道. **/
	public static final int VOID_CHANNEL = 1;
	/** NtB频道. **/
	public static final int NTB_CHANNEL = 2;

	private static final long serialVersionUID = -6629729853179423525L;
	public long recordId;
	public String channelId;
	public String name;
	public String img;
	public String summary;

	public int fixed;
	/**
	 * Takes the fType value or the type column; the constants above name the kinds 0, 1 and 2.
	 */
	public int type;
	/**
	 * Stored as an int flag, 1 or 0, rather than a boolean, matching the is_mine column.
	 */
	public int isMine;
	public int orderId;

	public static ChannelInfo createFromJson(JSONObject json, boolean isUser) {
		ChannelInfo info = new ChannelInfo();
		info.channelId = json.optString("fNodeId");
		info.name = json.optString("fName");
		info.fixed = json.optInt("fFixed");
		info.type = json.optInt("fType");
		// Example: createFromJson(json, true) yields isMine 1, and false yields 0.
		info.isMine = isUser ? 1 : 0;
		info.img = json.optString("img");
		info.summary = json.optString("summary");
		return info;
	}

	/**
	 * Every column named here must be in the cursor's projection, since getColumnIndex returns -1
	 * for an absent name.
	 */
	public static ChannelInfo createFromCursor(Cursor cursor) {
		ChannelInfo info = new ChannelInfo();
		info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		info.channelId = cursor.getString(cursor
				.getColumnIndex("channelid"));
		info.name = cursor.getString(cursor.getColumnIndex("name"));
		info.channelId = cursor.getString(cursor
				.getColumnIndex("channelid"));
		info.img = cursor.getString(cursor.getColumnIndex("img"));
		info.summary = cursor.getString(cursor
				.getColumnIndex("summary"));
		info.fixed = cursor.getInt(cursor.getColumnIndex("fixed"));
		info.type = cursor.getInt(cursor.getColumnIndex("type"));
		info.isMine = cursor.getInt(cursor.getColumnIndex("is_mine"));
		info.orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
		return info;
	}
}
