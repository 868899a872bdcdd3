/*
 * Notice variant of the detail screen. Cached and fetched notices are both drawn with
 * showNoticeDetail rather than the base's news renderer. Lookup and storage use the notice table,
 * keyed by the newsId from the intent.
 */
package com.raldevan.caijie.activity.channel.ntb;

import com.raldevan.caijie.database.NoticeDetailTable;
import com.raldevan.caijie.request.threeboard.GetNoticeDetailInfoRequest;
import com.raldevan.caijie.utils.Utils;

public class NoticeDetailActivity extends BaseNewsDetailActivity implements
		GetNoticeDetailInfoRequest.OnGetNewsDetailInfoListener {

	@Override
	public void initContentView() {
		if (mNewsDetailInfo != null) {
			Utils.showNoticeDetail(this, mWvNewsInfo, mNewsDetailInfo);
		} else {
			// Here mNewsDetailInfo is null, so the base always takes its fetch branch and never
			// reaches showNewsDetail.
			super.initContentView();
		}
	}

	public void initData() {
		NoticeDetailTable table = new NoticeDetailTable();
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
	}

	public void getNewsDetailInfo() {
		GetNoticeDetailInfoRequest request = new GetNoticeDetailInfoRequest(
				this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);
	}

	@Override
	public void onGetNewsDetailInfo(GetNoticeDetailInfoRequest request) {
		mNewsDetailInfo = request.repDetailInfo;
		Utils.showNoticeDetail(this, mWvNewsInfo, mNewsDetailInfo);
		NoticeDetailTable table = new NoticeDetailTable();
		table.insert(mNewsDetailInfo);
	}

}
