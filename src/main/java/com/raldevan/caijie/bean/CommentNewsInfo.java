/*
 * Parses a news id, title, publish time and layout from one JSON object; missing keys yield empty
 * strings or 0, and fPublishDate is read as a long rather than text.
 */
package com.raldevan.caijie.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentNewsInfo implements Serializable{
    
    private static final long serialVersionUID = 5337908292473582930L;
    
    public String newsId;
    public String title;
    public long time;
    public int layout;
    
    public static CommentNewsInfo createFromJson(JSONObject json) {
        CommentNewsInfo info = new CommentNewsInfo();
        info.newsId = json.optString("fInfoId");
        info.title = json.optString("fTitle");
        info.time = json.optLong("fPublishDate");
        info.layout = json.optInt("flayout");
        return info;
    }
}
