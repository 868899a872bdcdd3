/*
 * Holds one news list entry, built from server JSON or a database row. Image URLs come as a JSON
 * array on one path and as a semicolon-separated imgs column on the other, and both end as a new
 * ArrayList. hasread is read only from the row, and the JSON path leaves it and recordId at 0.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻信息.
 * 
 */
public class NewsSimpleInfo implements Serializable {
	private static final long serialVersionUID = 5337908292996852930L;

	public static final int LAYOUT_TEXT = 0;
	public static final int LAYOUT_ONE_PICTURE = 1;
	public static final int LAYOUT_THREE_PICTURE = 2;
	public static final int LAYOUT_VIODE = 3;

	public long recordId;
	public String newsId;
	public String title;
	public List<String> imgUrls;
	public String tag;
	public String stockId;
	public String time;
	public int layout;
	public int hasread;
	public int commentCount;
	public long duration;

	public static NewsSimpleInfo createFromJson(JSONObject json) {
		NewsSimpleInfo info = new NewsSimpleInfo();
		info.newsId = json.optString("fInfoId");
		info.title = json.optString("fTitle");

		// A missing or non-array imagList gives null here and so an empty list; each element is
		// read with optString, so a numeric element becomes its string form.
		JSONArray img = json.optJSONArray("imagList");
		List<String> images = new ArrayList<String>();
		if(img != null) {
			for (int i = 0; i < img.length(); i++) {
				images.add(img.optString(i));
			}
		}
		info.imgUrls = images;
		
		info.tag = json.optString("ftag");
		info.stockId = json.optString("fStockId");
		info.time = json.optString("fPublishDate");
		info.layout = json.optInt("flayout");
		info.duration = json.optLong("fVideoTime");
		info.commentCount = json.optInt("countComment");
		return info;
	}

	public static NewsSimpleInfo createFromCursor(Cursor cursor) {
		NewsSimpleInfo info = new NewsSimpleInfo();
		info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		// Example: "a.jpg;b.jpg" becomes two URLs; trailing separators produce no extra entries.
		String[] imgUrls = cursor.getString(
				cursor.getColumnIndex("imgs")).split(";");
		info.imgUrls = new ArrayList<String>();
		for (String item : imgUrls) {
			info.imgUrls.add(item);
		}
		info.tag = cursor.getString(cursor.getColumnIndex("tag"));
		info.stockId = cursor.getString(cursor.getColumnIndex("stock_id"));
		info.time = cursor.getString(cursor.getColumnIndex("time"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		info.hasread = cursor.getInt(cursor.getColumnIndex("hasread"));
		// comment_count is the column counterpart of the JSON countComment key.
		info.commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
		info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
		return info;
	}
}
