/*
 * Contract the helper uses to create, upgrade and notify each table, with notification going
 * through getUri.
 */
package com.raldevan.caijie.database.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface CJTable {
	public void onCreateTable(SQLiteDatabase db) ;
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) ;
	public Uri getUri();
    public void notifyDataChanged();
}
