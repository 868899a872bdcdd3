/*
 * Shows the detail of a required-reading news item. initData looks up a stored copy by news id in
 * RequiredDetailTable, and getNewsDetailInfo requests it from the server. onGetNewsDetailInfo
 * displays the reply in the web view and writes it back to that table.
 */
package com.raldevan.caijie.activity.channel.ntb;

import com.raldevan.caijie.database.RequiredDetailTable;
import com.raldevan.caijie.request.threeboard.GetRequiredDetailInfoRequest;
import com.raldevan.caijie.utils.Utils;

public class RequiredDetailActivity extends BaseNewsDetailActivity implements
		GetRequiredDetailInfoRequest.OnGetRequiredDetailInfoListener {

	@Override
	public void initData() {
		RequiredDetailTable table = new RequiredDetailTable();
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
		
	}

	@Override
	public void getNewsDetailInfo() {
		GetRequiredDetailInfoRequest request = new GetRequiredDetailInfoRequest(this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);

	}

	@Override
	public void onGetNewsDetailInfo(GetRequiredDetailInfoRequest request) {
		// The fresh reply replaces any copy that initData read from the table.
		mNewsDetailInfo = request.repDetailInfo;
		Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		RequiredDetailTable table = new RequiredDetailTable();
		table.insert(mNewsDetailInfo);
	}
}
