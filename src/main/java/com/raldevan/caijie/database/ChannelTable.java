/*
 * Keeps two sets of channels in one SQLite table, split by the is_mine column: 1 for my channels,
 * 0 for channels that can still be added. Each single write opens its own transaction unless one
 * is already active; in that case it joins the outer transaction and leaves the commit and change
 * notification to the caller. insertAll relies on this to write a whole list in one transaction.
 * Notifications go through CJDatabaseHelper, which learns the table from addNotifyChangeTable and
 * the outcome from notifyTableChangeResult.
 */
package com.raldevan.caijie.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.database.base.CJTable;

import java.util.ArrayList;
import java.util.List;

public class ChannelTable implements CJTable {
    private static final String TAG = "ChannelTable";

    public static final String TABLE_NAME = "channel_table";

    public static final String _ID = "_id";                 // int
    public static final String CHANNEL_ID = "channelid";    // string
    public static final String NAME = "name";               // string
    public static final String IMG = "img";                 // string
    public static final String SUMMARY = "summary";         // string
    public static final String ORDER_ID = "order_id";       // int
    public static final String FIXED = "fixed";             // int, 1 or 0
    public static final String TYPE = "type";               // int
    public static final String IS_MINE = "is_mine";         // int, 通过此参数来区分, 在添加频道还是我的频道

    public static final Uri CONTENT_URI = Uri.parse("content://com.wenchou.client/channel_table");

    /**
     * Values stored in the type column.
     */
    public static final int ChannelTypeNormal = 0;
    public static final int ChannelTypeVideo = 1;
    public static final int ChannelTypeThreeBoard = 2;

    @Override
    public void onCreateTable(SQLiteDatabase database) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" ( ");

        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(CHANNEL_ID).append(" TEXT, ");
        sb.append(NAME).append(" TEXT, ");
        sb.append(IMG).append(" TEXT, ");
        sb.append(SUMMARY).append(" TEXT, ");
        sb.append(ORDER_ID).append(" INTEGER, ");
        sb.append(FIXED).append(" INTEGER, ");
        sb.append(TYPE).append(" INTEGER, ");
        sb.append(IS_MINE).append(" INTEGER");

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
        // Observers of the table URI are told in a single call, with no per-channel suffix.
        CJApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }

    /**
     * Returns true when the row was stored; recordId is set only on success.
     */
    public boolean insert(ChannelInfo channelInfo) {
        boolean isSuccess = true;

        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        // Checks the transaction state before starting one, so the method can tell later whether
        // it owns the commit.
        boolean isInTransaction = database.inTransaction();
        if (!isInTransaction) {
            database.beginTransaction();
        }

        ContentValues values = new ContentValues();
        values.put(CHANNEL_ID, channelInfo.channelId);
        values.put(NAME, channelInfo.name);
        values.put(ORDER_ID, channelInfo.orderId);
        values.put(FIXED, channelInfo.fixed);
        values.put(TYPE, channelInfo.type);
        values.put(IS_MINE, channelInfo.isMine);
        values.put(IMG, channelInfo.img);
        values.put(SUMMARY, channelInfo.summary);

        // insert returns -1 on failure. On success the new row id is written back into
        // channelInfo, so a later update can find the row.
        long recordId = database.insert(TABLE_NAME, null, values);
        if (-1 != recordId) {
            channelInfo.recordId = recordId;
            if (!isInTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                dbHelper.notifyTableChangeResult(true);
            }
        } else {
            if (!isInTransaction) {
                // Ending the transaction without setTransactionSuccessful rolls it back.
                database.endTransaction();
                dbHelper.notifyTableChangeResult(false);
            }
        }

        isSuccess = recordId != -1;

        return isSuccess;
    }

    public void insertAll(List<ChannelInfo> channelList) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Opening the transaction here means each insert finds one already active and skips its
        // own commit and notify, so all rows are committed together and observers are told once.
        database.beginTransaction();

        for (ChannelInfo channelInfo : channelList) {
            // A failed row does not stop the loop; its recordId is left unchanged and the
            // remaining rows are still committed.
            insert(channelInfo);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        dbHelper.notifyTableChangeResult(true);
    }

    /**
     * Returns true only when a row with this recordId existed and was rewritten.
     */
    public boolean update(ChannelInfo channelInfo) {
        boolean isSuccess = false;
        // A recordId of 0 is treated as not stored: nothing is written and false is returned.
        if (channelInfo.recordId == 0) {
            Log.w(TAG, "update error, info.recordId=0");
        } else {
            CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            dbHelper.addNotifyChangeTable(this);
            boolean isInTransaction = database.inTransaction();
            if (!isInTransaction) {
                database.beginTransaction();
            }

            ContentValues cv = new ContentValues();

            // channelId is not written, so an update never moves a row to a different channel.
            cv.put(NAME, channelInfo.name);
            cv.put(ORDER_ID, channelInfo.orderId);
            cv.put(FIXED, channelInfo.fixed);
            cv.put(TYPE, channelInfo.type);
            cv.put(IS_MINE, channelInfo.isMine);
            cv.put(IMG, channelInfo.img);
            cv.put(SUMMARY, channelInfo.summary);

            // Only the row whose _id equals recordId is changed; if zero rows change, the method
            // fails and rolls back any transaction it opened itself.
            int changeCount = database.update(TABLE_NAME, cv, _ID + "=?",
                    new String[] { channelInfo.recordId + "" });
            if (changeCount > 0) {
                if (!isInTransaction) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                isSuccess = true;
            } else {
                if (!isInTransaction) {
                    database.endTransaction();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns my channels (is_mine = 1) or available ones (is_mine = 0), sorted by order_id
     * ascending; an empty table gives an empty list.
     */
    public List<ChannelInfo> getChannels(boolean isGetMineChannel) {
        List<ChannelInfo> channelList = new ArrayList<>();
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, IS_MINE + "=?",
                new String[] { (isGetMineChannel ? "1" : "0") + "" }, null, null, ORDER_ID + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChannelInfo info = ChannelInfo.createFromCursor(cursor);
                channelList.add(info);
            }

            cursor.close();
        }

        return channelList;
    }

    public boolean deleteAll() {
        return deleteAll(true);
    }

    public boolean deleteAll(boolean isNotify) {
        boolean isSuccess = false;

        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        boolean isInTransaction = database.inTransaction();
        if (!isInTransaction) {
            database.beginTransaction();
        }

        // A delete with no where clause removes every row, both mine and available.
        int changeCount = database.delete(TABLE_NAME, null, null);
        // An empty table counts as failure: false is returned and observers are not notified.
        if (changeCount > 0) {
            if (!isInTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                // isNotify decides only whether observers are told; the delete is committed either
                // way.
                dbHelper.notifyTableChangeResult(isNotify);
            }
            isSuccess = true;
        } else {
            if (!isInTransaction) {
                database.endTransaction();
                dbHelper.notifyTableChangeResult(false);
            }
        }

        return isSuccess;
    }

    /**
     * Returns true when a row for this channelId has isMine equal to 1.
     */
    public boolean isMineChannel(String channelId) {
        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, CHANNEL_ID + "=?",
                new String[] { channelId + "" }, null, null, null);
        if (cursor != null) {
            // A channel id may match several rows; any one of them with is_mine equal to 1 is
            // enough.
            while (cursor.moveToNext()) {
                ChannelInfo info = ChannelInfo.createFromCursor(cursor);
                if (info != null && info.isMine == 1) {
                    // The cursor is closed before this early return as well as after the loop.
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns the first row for the channel id that createFromCursor turns into a non-null object,
     * or null when there is none.
     */
    public ChannelInfo getChannelInfo(String channelId) {
        ChannelInfo info = null;

        CJDatabaseHelper dbHelper = CJDatabaseHelper.instance();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, CHANNEL_ID + "=?",
                new String[] { channelId + "" }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChannelInfo channelInfo = ChannelInfo.createFromCursor(cursor);
                if (channelInfo != null) {
                    info = channelInfo;
                    break;
                }
            }
            cursor.close();
        }

        return info;
    }
}
