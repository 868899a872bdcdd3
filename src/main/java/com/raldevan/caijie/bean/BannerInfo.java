/*
 * Builds banner entries from a database row or a server JSON object, mapping each source's own key
 * names onto the same public fields.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Banner.
 * 
 */
public class BannerInfo {
	public int recordId;
	public String newsId;
	public String imageUrl;
	public String title;

	/**
	 * Private, so instances come only from the two factories below.
	 */
	private BannerInfo() {}
	
	public static BannerInfo createFromCursor(Cursor cursor) {
		BannerInfo info = new BannerInfo();
		info.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		return info;
	}
	
	/**
	 * Missing JSON keys become empty strings through optString, and recordId stays 0 because only
	 * database rows carry an _id.
	 */
	public static BannerInfo createFromJson(JSONObject json) {
		BannerInfo info = new BannerInfo();
		info.newsId = json.optString("fInfoId");
		info.imageUrl = json.optString("fSmallImage");
		info.title = json.optString("fTitle");
		return info;
	}
}
