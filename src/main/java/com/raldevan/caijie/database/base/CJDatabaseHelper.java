/*
 * Opens the app's single SQLite database and drives table setup and change notification.
 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored version is
 * older than VESION. Both build the same list of table objects and hand the database to each one.
 * Tables queue themselves with addNotifyChangeTable before writing and call
 * notifyTableChangeResult afterwards. That call notifies every queued table on success and empties
 * the queue either way, so the pending list is state shared across all tables.
 */
package com.raldevan.caijie.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.database.BannerTable;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.database.ConfigTable;
import com.raldevan.caijie.database.EquityDetailTable;
import com.raldevan.caijie.database.EquitySimpleTable;
import com.raldevan.caijie.database.MyCommentTable;
import com.raldevan.caijie.database.MyDownloadTable;
import com.raldevan.caijie.database.MyFavouriteTable;
import com.raldevan.caijie.database.MyHistoryTable;
import com.raldevan.caijie.database.MyNewsNoticeTable;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.database.NoticeDetailTable;
import com.raldevan.caijie.database.NoticeSimpleTable;
import com.raldevan.caijie.database.PoliciesDetailTable;
import com.raldevan.caijie.database.PoliciesSimpleTable;
import com.raldevan.caijie.database.PushMessageTable;
import com.raldevan.caijie.database.ReportDataTable;
import com.raldevan.caijie.database.RequiredDetailTable;
import com.raldevan.caijie.database.RequiredSimpleTable;
import com.raldevan.caijie.database.ResearchDetailTable;
import com.raldevan.caijie.database.ResearchSimpleTable;
import com.raldevan.caijie.database.RoadShowDetailTable;
import com.raldevan.caijie.database.RoadShowSimpleTable;
import com.raldevan.caijie.database.StockInfoTable;

import java.util.ArrayList;
import java.util.List;

public class CJDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes the next open run onUpgrade, which in the base tables drops and
	 * recreates each table.
	 */
	private static final int VESION = 6;
	private static CJDatabaseHelper gInstance;
	/**
	 * Tables waiting for notification since the last notifyTableChangeResult. It belongs to the
	 * helper instance, so with the singleton every table shares it.
	 */
	private List<CJTable> mNotifyTableList = new ArrayList<CJTable>();
	public static CJDatabaseHelper instance() {
		// Created lazily from the application context on the first call. Later calls return the
		// same helper, so all tables share one database and one pending list.
		if (gInstance == null) {
			gInstance = new CJDatabaseHelper(CJApplication.getInst(), "caijie.db", null,
					VESION);
		}
		return gInstance;
	}
	
	public CJDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A table class left out of this array is never created on a fresh install.
		CJTable[] tables = new CJTable[]{
				new BannerTable(),
				new ChannelTable(),
				new NewsSimpleTable(),
				new NewsDetailTable(),
				new NoticeSimpleTable(),
				new NoticeDetailTable(),
				new StockInfoTable(),
				new EquityDetailTable(),
				new EquitySimpleTable(),
				new PoliciesSimpleTable(),
				new PoliciesDetailTable(),
				new RequiredSimpleTable(),
				new RequiredDetailTable(),
				new ResearchSimpleTable(),
				new ResearchDetailTable(),
				new RoadShowSimpleTable(),
				new RoadShowDetailTable(),
				new MyHistoryTable(),
				new MyFavouriteTable(),
				new MyDownloadTable(),
				new MyCommentTable(),
				new PushMessageTable(),
				new MyNewsNoticeTable(),
				new ReportDataTable(),
				new ConfigTable()
		};
		for(int i = 0; i < tables.length;i++){
			tables[i].onCreateTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Must list the same tables as onCreate. Each table decides its own upgrade, and the base
		// tables drop and recreate on any version difference.
		CJTable[] tables = new CJTable[]{
				new BannerTable(),
				new ChannelTable(),
				new NewsSimpleTable(),
				new NewsDetailTable(),
				new NoticeSimpleTable(),
				new NoticeDetailTable(),
				new StockInfoTable(),
				new EquityDetailTable(),
				new EquitySimpleTable(),
				new PoliciesSimpleTable(),
				new PoliciesDetailTable(),
				new RequiredSimpleTable(),
				new RequiredDetailTable(),
				new ResearchSimpleTable(),
				new ResearchDetailTable(),
				new RoadShowSimpleTable(),
				new RoadShowDetailTable(),
				new MyHistoryTable(),
				new MyFavouriteTable(),
				new MyDownloadTable(),
				new MyCommentTable(),
				new PushMessageTable(),
				new MyNewsNoticeTable(),
				new ReportDataTable(),
				new ConfigTable()
		};
		for(int i = 0; i < tables.length;i++){
			tables[i].onUpgradeTable(db, oldVersion, newVersion);
		}
	}
	
	public void addNotifyChangeTable(CJTable tabel){
		// A table already queued is not added again, so repeated registration within one write
		// produces a single notification.
		if(!mNotifyTableList.contains(tabel))
			mNotifyTableList.add(tabel);
	}
	
	public void notifyTableChangeResult(boolean re){
		if(re){
			for(CJTable table : mNotifyTableList){
				table.notifyDataChanged();
			}
		}
		// Cleared even on failure, so a failed write's tables are not carried into the next
		// notification.
		mNotifyTableList.clear();
	}
}
