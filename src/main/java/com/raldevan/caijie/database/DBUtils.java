/*
 * Empties the cached content tables in one call. It registers each affected table with the helper,
 * clears banners and simple news through their own table classes, and deletes every row from each
 * table named in tableArray. It then reports one successful change. The return value is the
 * database page size in bytes, not a count of deleted rows.
 */
package com.raldevan.caijie.database;

import android.database.sqlite.SQLiteDatabase;

import com.raldevan.caijie.database.base.CJDatabaseHelper;

public class DBUtils {

	public long clearCache() {
		CJDatabaseHelper helper = CJDatabaseHelper.instance();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.getPageSize();
		
		String[] tableArray = {"newsdetail_table", "noticesimple_table",
				"noticedetail_table", "policessimple_table", "ploiciesdetail_table",
				"requiredsimple_table", "requireddetail_table", "researchsimple_table",
				"researchdetail_table", "roadshowsimple_table", "roadshowdetail_table",
				"push_msg_table", "newsnotice_table"};
		
		// Registration comes before any delete, so the single notifyTableChangeResult(true) at the
		// end covers all of these tables.
		helper.addNotifyChangeTable(new NewsDetailTable());
		helper.addNotifyChangeTable(new NoticeSimpleTable());
		helper.addNotifyChangeTable(new NoticeDetailTable());
		helper.addNotifyChangeTable(new PoliciesSimpleTable());
		helper.addNotifyChangeTable(new PoliciesDetailTable());
		helper.addNotifyChangeTable(new RequiredSimpleTable());
		helper.addNotifyChangeTable(new RequiredDetailTable());
		helper.addNotifyChangeTable(new ResearchSimpleTable());
		helper.addNotifyChangeTable(new ResearchDetailTable());
		helper.addNotifyChangeTable(new RoadShowSimpleTable());
		helper.addNotifyChangeTable(new RoadShowDetailTable());
		helper.addNotifyChangeTable(new MyDownloadTable());
		helper.addNotifyChangeTable(new PushMessageTable());
		helper.addNotifyChangeTable(new MyNewsNoticeTable());
		
		new BannerTable().deleteAllBannerByChannelId("ALL");
		new NewsSimpleTable().deleteAllNewsByChannelId("ALL");
		
		for (int i = 0; i < tableArray.length; i++) {
			// A null where clause removes every row of the named table.
			db.delete(tableArray[i], null, null);
		}
		
		helper.notifyTableChangeResult(true);
		
		return db.getPageSize();
	}
}
