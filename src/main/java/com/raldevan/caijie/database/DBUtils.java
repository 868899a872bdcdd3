package com.raldevan.caijie.database;

import android.database.sqlite.SQLiteDatabase;

import com.raldevan.caijie.database.base.CJDatabaseHelper;

public class DBUtils {

	/**
	 * Empties the cached content tables and returns the database page size.
	 */
	public long clearCache() {
		CJDatabaseHelper c = CJDatabaseHelper.instance();
		SQLiteDatabase db = c.getWritableDatabase();
		db.getPageSize();
		
		String[] tableArray = {"newsdetail_table", "noticesimple_table",
				"noticedetail_table", "policessimple_table", "ploiciesdetail_table",
				"requiredsimple_table", "requireddetail_table", "researchsimple_table",
				"researchdetail_table", "roadshowsimple_table", "roadshowdetail_table",
				"push_msg_table", "newsnotice_table"};
		
		// Tables are registered before the deletes, so the single notifyTableChangeResult(true) at
		// the end covers all of them.
		c.addNotifyChangeTable(new NewsDetailTable());
		c.addNotifyChangeTable(new NoticeSimpleTable());
		c.addNotifyChangeTable(new NoticeDetailTable());
		c.addNotifyChangeTable(new PoliciesSimpleTable());
		c.addNotifyChangeTable(new PoliciesDetailTable());
		c.addNotifyChangeTable(new RequiredSimpleTable());
		c.addNotifyChangeTable(new RequiredDetailTable());
		c.addNotifyChangeTable(new ResearchSimpleTable());
		c.addNotifyChangeTable(new ResearchDetailTable());
		c.addNotifyChangeTable(new RoadShowSimpleTable());
		c.addNotifyChangeTable(new RoadShowDetailTable());
		c.addNotifyChangeTable(new MyDownloadTable());
		c.addNotifyChangeTable(new PushMessageTable());
		c.addNotifyChangeTable(new MyNewsNoticeTable());
		
		// Banner and simple-news rows are cleared through their own table methods rather than the
		// loop below.
		new BannerTable().deleteAllBannerByChannelId("ALL");
		new NewsSimpleTable().deleteAllNewsByChannelId("ALL");
		
		for (int i = 0; i < tableArray.length; i++) {
			db.delete(tableArray[i], null, null);
		}
		
		c.notifyTableChangeResult(true);
		
		return db.getPageSize();
	}
}
