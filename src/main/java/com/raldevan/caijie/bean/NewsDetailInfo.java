/*
 * Holds the full content of one news article, loaded either from a stored database row or from a
 * server JSON object, with the same fields filled on both paths. Keys and columns are paired by
 * the field they fill, for example JSON fSmallImage and column video_cover_url both land in
 * videoCover, and fVideoTime and video_time both land in videoDuration. The JSON path leaves
 * recordId at 0 because only rows carry an _id.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsDetailInfo implements Serializable{
    
    private static final long serialVersionUID = 8293263103269078521L;
    
    /**
     * Same value as NewsSimpleInfo.LAYOUT_VIODE; type is filled from the JSON flayout key or the
     * type column.
     */
    public static final int TYPE_VIDEO = 3;
    
    public long recordId;
    
    public String newsId;
    public String title;
    public String tag;
    public String stockId;
    public String time;
    public String videoUrl;
    public String videoCover;
    public String content;
    public String newsUrl;
    /**
     * Holds the layout code: the JSON path reads it from flayout, not from a key named type.
     */
    public int type;
    public String description;
    public String filepath;
    /**
     * Read from fVideoTime or the video_time column; a missing JSON key gives 0.
     */
    public long videoDuration;
    public String author;
    public String source;
    public String editor;
    
    /**
     * Each named column must be in the cursor's projection, since getColumnIndex returns -1 for an
     * absent name.
     */
    public static NewsDetailInfo createFromCursor(Cursor cursor) {
        NewsDetailInfo detailInfo = new NewsDetailInfo();
        detailInfo.recordId = cursor.getLong(
                cursor.getColumnIndex("_id"));
        detailInfo.newsId = cursor.getString(
                cursor.getColumnIndex("news_id"));
        detailInfo.title = cursor.getString(
                cursor.getColumnIndex("title"));
        detailInfo.tag = cursor.getString(
                cursor.getColumnIndex("tag"));
        detailInfo.stockId = cursor.getString(
                cursor.getColumnIndex("stock_id"));
        detailInfo.time = cursor.getString(
                cursor.getColumnIndex("time"));
        detailInfo.content = cursor.getString(
                cursor.getColumnIndex("content"));
        detailInfo.newsUrl = cursor.getString(
                cursor.getColumnIndex("news_url"));
        detailInfo.videoUrl = cursor.getString(
                cursor.getColumnIndex("video_url"));
        detailInfo.videoCover = cursor.getString(
                cursor.getColumnIndex("video_cover_url"));
        detailInfo.type = cursor.getInt(
                cursor.getColumnIndex("type"));
        detailInfo.description = cursor.getString(
                cursor.getColumnIndex("description"));
        detailInfo.filepath = cursor.getString(
                cursor.getColumnIndex("filepath"));
        detailInfo.videoDuration = cursor.getLong(
                cursor.getColumnIndex("video_time"));
        detailInfo.author = cursor.getString(
                cursor.getColumnIndex("author"));
        detailInfo.source = cursor.getString(cursor
                .getColumnIndex("source"));
        detailInfo.editor = cursor.getString(
                cursor.getColumnIndex("editor"));
        return detailInfo;
    }
    
    public static NewsDetailInfo createFromJson(JSONObject json) {
        NewsDetailInfo detailInfo = new NewsDetailInfo();
        detailInfo.newsId = json.optString("fInfoId");
        detailInfo.title = json.optString("fTitle");
        detailInfo.tag = json.optString("fTag");
        detailInfo.stockId = json.optString("fStockId");
        // Kept as the raw fPublishDate text, unlike CommentNewsInfo, which reads the same key as a
        // long.
        detailInfo.time = json.optString("fPublishDate");
        detailInfo.newsUrl = json.optString("url");
        // fValue fills content, the same field the content column restores on the cursor path.
        detailInfo.content = json.optString("fValue");
        detailInfo.videoUrl = json.optString("fVideo");
        detailInfo.videoCover = json.optString("fSmallImage");
        detailInfo.type = json.optInt("flayout");
        detailInfo.description = json.optString("fMetaDescription");
        detailInfo.videoDuration = json.optLong("fVideoTime");
        detailInfo.author = json.optString("fAuthor");
        detailInfo.source = json.optString("fSource");
        detailInfo.editor = json.optString("fEditor");
        // fInfoPath fills filepath, which the cursor path reads from the filepath column.
        detailInfo.filepath = json.optString("fInfoPath");
        return detailInfo;
    }
}
