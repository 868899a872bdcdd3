/*
 * Describes a downloaded news item and its video file, built either from a database row or from a
 * NewsSimpleInfo plus the video URL, state and size. The NewsSimpleInfo path also makes sure the
 * target .mp4 file and its directory exist under CjCongif.FILE_VIDEO before recording the path.
 * Image URLs are read from the imgs column as one semicolon-separated string and split back into a
 * list.
 */
package com.raldevan.caijie.bean;

import android.database.Cursor;

import com.raldevan.caijie.config.CjCongif;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadNewsInfo implements Serializable{
    
    private static final long serialVersionUID = 5337908292996852930L;
    
    public static final int LAYOUT_TEXT = 0;
    public static final int LAYOUT_ONE_PICTURE = 1;
    public static final int LAYOUT_THREE_PICTURE = 2;
    /**
     * Same values as NewsSimpleInfo's layout constants, since layout is copied straight from it.
     */
    public static final int LAYOUT_VIODE = 3;
    
    public long recordId;
    public String newsId;
    public String title;
    public List<String> imgUrls;
    public String tag;
    public String stockId;
    public String time;
    public int layout;
    public long duration;
    public String videoUrl;
    public int state;
    public String filePath;
    public long fileSize;
    
    public static DownloadNewsInfo createFromCursor(Cursor cursor) {
        DownloadNewsInfo info = new DownloadNewsInfo();
        info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
        info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
        info.title = cursor.getString(cursor.getColumnIndex("title"));
        // Example: "a.jpg;b.jpg" gives two entries; String.split drops trailing empty pieces, so
        // "a.jpg;" gives one.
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
        info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        info.videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
        info.state = cursor.getInt(cursor.getColumnIndex("state"));
        info.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        info.fileSize = cursor.getLong(cursor.getColumnIndex("fize_size"));
        return info;
    }
    
    public static DownloadNewsInfo createFromNewsSimpleInfo(NewsSimpleInfo info,
            String videoUrl, int state, long fileSize) {
        // recordId is left at 0 here; only the cursor path reads an _id.
        DownloadNewsInfo downloadInfo = new DownloadNewsInfo();
        downloadInfo.newsId = info.newsId;
        downloadInfo.title = info.title;
        // Shares the source list rather than copying it, so later changes to either object's list
        // show in both.
        downloadInfo.imgUrls = info.imgUrls;
        downloadInfo.tag = info.tag;
        downloadInfo.stockId = info.stockId;
        downloadInfo.time = info.time;
        downloadInfo.layout = info.layout;
        downloadInfo.duration = info.duration;
        downloadInfo.videoUrl = videoUrl;
        downloadInfo.state = state;
        // The path depends only on the news id, e.g. newsId "42" maps to FILE_VIDEO +
        // "/caijie_video_42.mp4", so repeat calls reuse the same file.
        File videoFile = new File(CjCongif.FILE_VIDEO + "/caijie_video_" + info.newsId + ".mp4");
        // Parent directories are created first because createNewFile fails when the directory is
        // missing.
        if(!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        if(!videoFile.exists()) {
            // An IOException is only printed; filePath is still set to the path below.
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        downloadInfo.filePath = videoFile.getPath();
        downloadInfo.fileSize = fileSize;
        return downloadInfo;
    }
}
