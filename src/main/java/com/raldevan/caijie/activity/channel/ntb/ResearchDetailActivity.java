/*
 * Shows the detail of a research news item. initData fetches a stored copy by news id from
 * NoticeDetailTable, and getNewsDetailInfo requests it from the server. onGetNewsDetailInfo
 * renders the reply in the web view and inserts it into NoticeDetailTable.
 */
package com.raldevan.caijie.activity.channel.ntb;

import com.raldevan.caijie.database.NoticeDetailTable;
import com.raldevan.caijie.request.threeboard.GetResearchDetailInfoRequest;
import com.raldevan.caijie.utils.Utils;

public class ResearchDetailActivity extends BaseNewsDetailActivity implements
		GetResearchDetailInfoRequest.OnGetResearchDetailInfoListener {

	@Override
	public void initData() {
		NoticeDetailTable table = new NoticeDetailTable();
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
		
	}

	@Override
	public void getNewsDetailInfo() {
		GetResearchDetailInfoRequest request = new GetResearchDetailInfoRequest(this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);

	}

	@Override
	public void onGetNewsDetailInfo(GetResearchDetailInfoRequest request) {
		// The reply takes the place of any copy that initData loaded locally.
		mNewsDetailInfo = request.repDetailInfo;
		Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		NoticeDetailTable table = new NoticeDetailTable();
		table.insert(mNewsDetailInfo);
	}
	
}
