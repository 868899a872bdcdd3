/*
 * Binds the base simple-table logic to noticesimple_table and its content URI. Its insert, bulk
 * insert and cursor methods each pass a fixed empty string as the base method's second argument,
 * so callers supply only the rows.
 */
package com.raldevan.caijie.database;

import android.database.Cursor;
import android.net.Uri;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.base.BaseSimpleTable;

import java.util.List;

public class NoticeSimpleTable extends BaseSimpleTable {
    
    public NoticeSimpleTable() {
    	super();
	}
    
    public static final String TABLE_NAME = "noticesimple_table";
    public static final Uri CONTENT_URI = Uri.parse("content://com.raldevan.caijie/noticesimple_table");
    
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
    
    public boolean insert(final NewsSimpleInfo info) {
    	return super.insert(info, "");
    }
    
    public void insertAll(final List<NewsSimpleInfo> infoList) {
    	super.insertAll(infoList, "");
    }
    
    public Cursor getSimpleNewsCursor() {
    	return super.getChannelSimpleNews("");
    }
}
