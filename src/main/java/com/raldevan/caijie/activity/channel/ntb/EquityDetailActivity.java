/*
 * Equity variant of the detail screen. It looks the item up by newsId in a local table, and on a
 * miss requests it by the same id. The response is rendered and inserted, so the next opening of
 * that item is served locally without a request.
 */
package com.raldevan.caijie.activity.channel.ntb;

import com.raldevan.caijie.database.EquityDetailTable;
import com.raldevan.caijie.request.threeboard.GetEquityDetailInfoRequest;
import com.raldevan.caijie.utils.Utils;

public class EquityDetailActivity extends BaseNewsDetailActivity implements
		GetEquityDetailInfoRequest.OnGetEquityDetailInfoListener {

	@Override
	public void initData() {
		EquityDetailTable table = new EquityDetailTable();
		// A null result sends initContentView down the request path.
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
	}

	@Override
	public void getNewsDetailInfo() {
		GetEquityDetailInfoRequest request = new GetEquityDetailInfoRequest(
				this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);
	}

	@Override
	public void onGetNewsDetailInfo(GetEquityDetailInfoRequest request) {
		mNewsDetailInfo = request.repDetailInfo;
		Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		EquityDetailTable table = new EquityDetailTable();
		table.insert(mNewsDetailInfo);
	}

}
