/*
 * Stores banner entries per channel in a SQLite table and signals content observers when they
 * change. Writes register this table with CJDatabaseHelper and later report their outcome through
 * notifyTableChangeResult. notifyDataChanged sends the change on the table URI, with the last
 * recorded channel id appended, so observers can follow a single channel. replaceAllBannerInfo
 * skips all writes when the rows stored for the channel already carry the same news ids.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.BannerInfo;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

import java.util.ArrayList;
import java.util.List;

public class BannerTable implements CJTable {
    public static final String TABLE_NAME = "banner_table";

    public static final String _ID = "_id";                 // int
    public static final String CATALOG_ID = "catalog_id";   // string, 频道ID
    public static final String NEWS_ID = "news_id";         // string, 新闻ID
    public static final String IMAGE_URL = "image_url";     // string, 图片URL
    public static final String TITLE = "title";             // string, 标题

    public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/banner_table");

    /**
     * Holds the channel id of the latest insert or ALL delete. It is static, so all instances
     * share it, and notifyDataChanged reads it.
     */
    private static String mProcessingChannelId = "";


    @Override
    public void onCreateTable(SQLiteDatabase database) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" ( ");

        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(CATALOG_ID).append(" TEXT, ");
        sb.append(NEWS_ID).append(" TEXT, ");
        sb.append(IMAGE_URL).append(" TEXT, ");
        sb.append(TITLE).append(" TEXT ");

        sb.append(" ) ");

        database.execSQL(sb.toString());
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    public Uri getUri() {
        return CONTENT_URI;
    }

    @Override
    public void notifyDataChanged() {
        Uri changeUri = getUri();
        if (!mProcessingChannelId.isEmpty()) {
            // For example, channel id 12 produces the table URI followed by /12.
            changeUri = Uri.parse(getUri().toString() + "/" + mProcessingChannelId);
        }
        CJApplication.getInst().getContentResolver().notifyChange(changeUri, null);
    }

    /**
     * 先删除该频道的数据, 然后插入到表中; 数据没有变化时返回false
     */
    public boolean replaceAllBannerInfo(List<BannerInfo> bannerList, String channelId) {
        List<BannerInfo> appList = getBannerInfoList(channelId);
        // The skip check applies only when both lists have the same size and every new news id
        // appears among the stored ones; order is ignored.
        if (bannerList != null && appList != null && bannerList.size() == appList.size()) {
            boolean isEqual = false;
            for (int index=0; index < bannerList.size(); index++) {
                BannerInfo newInfo = bannerList.get(index);
                isEqual = false;
                for (int index2=0; index2 < appList.size(); index2++) {
                    BannerInfo oldInfo = appList.get(index2);
                    if (newInfo.newsId.equals(oldInfo.newsId)) {
                        isEqual = true;
                        break;
                    }
                }
                if (!isEqual) {
                    break;
                }
            }

            // With two empty lists the inner loop never runs and isEqual stays false, so the
            // delete and reinsert still happen and true is returned.
            if (isEqual) {
                // 两个列表数据相等, 没有更新
                return false;
            }
        }

        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        // When the caller already holds a transaction, this method joins it and leaves the commit
        // and the notification to the caller.
        boolean isInTransaction = database.inTransaction();
        if (!isInTransaction) {
            database.beginTransaction();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(TABLE_NAME);
        sb.append(" WHERE ").append(CATALOG_ID).append("=?");
        // The channel's old rows are removed first, so afterwards the table holds exactly the new
        // list for that channel.
        database.execSQL(sb.toString(), new String[]{channelId});

        // A null list acts as a clear: the channel's rows are deleted, nothing is inserted, and
        // true is returned.
        if (bannerList != null) {
            for (BannerInfo appInfo : bannerList) {
                insertBannerInfo(database, appInfo, channelId);
            }
        }

        if (!isInTransaction) {
            database.setTransactionSuccessful();
            database.endTransaction();
            dbHelper.notifyTableChangeResult(true);
        }

        return true;
    }

    private void insertBannerInfo(SQLiteDatabase database, BannerInfo info, String channelId) {
        // 记录当前处理的频道, 供notifyDataChanged通知时使用
        mProcessingChannelId = channelId;

        ContentValues values = new ContentValues();
        values.put(CATALOG_ID, channelId);
        values.put(NEWS_ID, info.newsId);
        values.put(IMAGE_URL, info.imageUrl);
        values.put(TITLE, info.title);

        database.insert(TABLE_NAME, null, values);
    }

    /**
     * Rows come back ordered by _id, which is the order in which they were inserted; an unknown
     * channel gives an empty list, never null.
     */
    public List<BannerInfo> getBannerInfoList(String channelId) {
        List<BannerInfo> retList = new ArrayList<>();

        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + CATALOG_ID + "=? ORDER BY " + _ID;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{channelId});
            while (cursor.moveToNext()) {
                BannerInfo info = BannerInfo.createFromCursor(cursor);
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
     * 删除指定频道的数据, 并通知ContentResolver
     */
    public void deleteAllBannerByChannelId(String channelId) {
        deleteAllBannerByChannelId(channelId, true);
    }

    /**
     * 删除指定频道的数据("ALL"表示全部)
     * @param isNotify 是否通知{@link android.content.ContentResolver}
     */
    public void deleteAllBannerByChannelId(String channelId, boolean isNotify) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        dbHelper.addNotifyChangeTable(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        int result = 0;
        // ALL clears every channel and records ALL for the notification URI; deleting a single
        // channel leaves the recorded id as it was.
        if (channelId.equals("ALL")) {
            mProcessingChannelId = "ALL";
            result = database.delete(TABLE_NAME, null, null);
        } else {
            result = database.delete(TABLE_NAME, CATALOG_ID + "=?", new String[]{channelId});
        }
        // Observers are told only when at least one row was deleted and isNotify is true.
        dbHelper.notifyTableChangeResult(result != 0 && isNotify);
    }
}
