/*
 * Carries one push notification that is parsed from a push JSON payload, restored from a database
 * row, or passed between Android components as a Parcelable. The JSON path appends the decoded
 * Base64 content to the alert text. The parcel path writes and reads six fields in one fixed
 * order, and the cursor path reads seven columns.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONObject;

/**
 * 消息信息.
 * 
 */
public class PushMessageInfo implements Parcelable {
	/** 新闻. **/
	public static final int TYPE_NEWS = 2;
	/** 消息. **/
	public static final int TYPE_MSG = 1;
	public static final int LAYOUT_VIODE = 3;

	public long _id;
	/**
	 * Takes push_type or the type column; TYPE_NEWS and TYPE_MSG name the values 2 and 1.
	 */
	public int type;
	/** 对应的新闻id. **/
	public String newsid;
	public int layout;
	public String msg;
	
	public String commentid;
	public long time;
	public String userid;

	public static PushMessageInfo createFromJson(JSONObject json) {
		PushMessageInfo info = new PushMessageInfo();
		info.type = json.optInt("push_type");
		info.newsid = json.optString("newsid");
		info.commentid = json.optString("comment_id");
		info.layout = json.optInt("layout");
		info.msg = json.optString("alert");
		
		String encodedContent = json.optString("content");
		// Content is Base64 text decoded with the platform default charset; malformed input makes
		// Base64.decode throw IllegalArgumentException.
		String content = new String(Base64.decode(encodedContent, Base64.DEFAULT));
		
		// Joins only when both parts are non-empty, e.g. alert "A" and content "B" give "A\nB";
		// otherwise msg stays the alert alone.
		if(info.msg != null && !info.msg.isEmpty() 
				&& content != null && !content.isEmpty()) {
			info.msg += "\n" + content;
		}
		info.time = json.optLong("time");
		info.userid = json.optString("userid");
		return info;
	}

	public static PushMessageInfo createFromCursor(Cursor cursor) {
		PushMessageInfo info = new PushMessageInfo();
		info._id = cursor.getLong(cursor.getColumnIndex("_id"));
		// commentid is not read from the row and stays null.
		info.newsid = cursor.getString(cursor.getColumnIndex("newsid"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		info.time = cursor.getLong(cursor.getColumnIndex("time"));
		info.type = cursor.getInt(cursor.getColumnIndex("type"));
		info.msg = cursor.getString(cursor.getColumnIndex("msg"));
		info.userid = cursor.getString(cursor.getColumnIndex("userid"));
		return info;
	}

	public PushMessageInfo() {
	}

	public PushMessageInfo(int type, String newsid, int layout,
			String msg, long time,String userid) {
		super();
		this.type = type;
		this.newsid = newsid;
		this.layout = layout;
		this.msg = msg;
		this.time = time;
		this.userid=userid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The write order must match createFromParcel exactly; _id and commentid are not written,
		// so a parcelled copy has them at 0 and null.
		dest.writeInt(type);
		dest.writeString(newsid);
		dest.writeInt(layout);
		dest.writeString(msg);
		dest.writeLong(time);
		dest.writeString(userid);
	}

	public static final Parcelable.Creator<PushMessageInfo> CREATOR = new Parcelable.Creator<PushMessageInfo>() {

		@Override
		public PushMessageInfo[] newArray(int size) {
			return new PushMessageInfo[size];
		}

		@Override
		public PushMessageInfo createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel wrote; swapping any two reads would misalign
			// every later field.
			int type = source.readInt();
			String newsid = source.readString();

			int layout = source.readInt();

			String msg = source.readString();
			long time = source.readLong();
			String userid=source.readString();
			return new PushMessageInfo(type, newsid,layout, msg, time, userid);
		}
	};

	@Override
	public String toString() {
		
		return  "PushMessageInfo [type=" + type + ", newsid=" + newsid  + ",layout=" + layout + ", msg=" + msg + ", time=" + time + ", userid=" + userid + "]";
	}

}
