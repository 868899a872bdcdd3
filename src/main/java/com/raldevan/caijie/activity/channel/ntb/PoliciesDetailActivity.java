/*
 * Shows the detail of a policy news item. initData reads a cached copy by news id from
 * PoliciesDetailTable, and getNewsDetailInfo asks the server for it. onGetNewsDetailInfo renders
 * the reply in the web view and then stores it in the same table.
 */
package com.raldevan.caijie.activity.channel.ntb;

import com.raldevan.caijie.database.PoliciesDetailTable;
import com.raldevan.caijie.request.threeboard.GetPoliciesDetailInfoRequest;
import com.raldevan.caijie.utils.Utils;

public class PoliciesDetailActivity extends BaseNewsDetailActivity implements GetPoliciesDetailInfoRequest.OnGetPoliciesDetailInfoListener {
	
	@Override
	public void initData() {
		PoliciesDetailTable table = new PoliciesDetailTable();
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
	}

	@Override
	public void getNewsDetailInfo() {
		GetPoliciesDetailInfoRequest request = new GetPoliciesDetailInfoRequest(this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);
	}

	@Override
	public void onGetNewsDetailInfo(GetPoliciesDetailInfoRequest request) {
		// The server reply overrides whatever initData loaded from the table.
		mNewsDetailInfo = request.repDetailInfo;
		Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		PoliciesDetailTable table = new PoliciesDetailTable();
		table.insert(mNewsDetailInfo);
	}
}
