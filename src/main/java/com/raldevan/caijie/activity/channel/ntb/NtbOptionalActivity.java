/*
 * Shows three lists of news rows for the user's own stocks, one per tab, in a single
 * pull-to-refresh list. Each tab keeps its rows in memory for the life of the activity. The
 * selected tab, held in mIsTabAt, decides which request a pull sends, which list gives the paging
 * id, and where a row click leads. Responses merge new rows into that tab's list and push them to
 * an adapter: tab 1 has its own adapter, while tabs 2 and 3 share one, so a response is shown only
 * while its tab is selected. The first tab-1 load also asks for the stock list, to show a hint
 * when it is empty.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.commonadapter.CommonListAdapter;
import com.raldevan.caijie.activity.channel.commonadapter.CommonNewsListAdapter;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.stock.GetStockListRequest;
import com.raldevan.caijie.request.threeboard.GetNoticeListRequest;
import com.raldevan.caijie.request.threeboard.GetResearchListRequest;
import com.raldevan.caijie.request.threeboard.GetStockNewsListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能三板栏目自选界面
 *
 */
@ContentView(R.layout.activity_ntb_optional)
public class NtbOptionalActivity extends BaseActivity implements View.OnClickListener,
GetStockNewsListRequest.OnStockNewsListRequestListener, GetNoticeListRequest.OnNoticeListRequestListener,
GetResearchListRequest.OnResearchListRequestListener, GetStockListRequest.OnStockListRequestListener {

    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;
    @ViewInject(R.id.tv_add) // 添加自选
    private TextView mTvAddOptional;
    @ViewInject(R.id.tv_tab1)
    private TextView mTvTab1; // 新闻
    @ViewInject(R.id.tv_tab2)
    private TextView mTvTab2; // 公告
    @ViewInject(R.id.tv_tab3)
    private TextView mTvTab3; // 研究

    /**
     * Shared by tabs 2 and 3; each switch between them rebinds it to that tab's list.
     */
    private CommonListAdapter mAdapter;
    private CommonNewsListAdapter mNewsAdapter; // 本类无用缓存数据库处理
    /**
     * One list per tab, kept across tab switches, so going back to a tab shows its rows again
     * without a new request.
     */
    private List<NewsSimpleInfo> mTab1NewsInfos;
    private List<NewsSimpleInfo> mTab2NewsInfos;
    private List<NewsSimpleInfo> mTab3NewsInfos;
    /**
     * Holds the view id of the selected tab, and starts on tab 1 so the first load in onCreate
     * fills the right list.
     */
    private int mIsTabAt = R.id.tv_tab1;
    /**
     * Tabs 2 and 3 load only the first time they are opened; after that only pulls fetch more
     * rows.
     */
    private boolean mFirstGetTab2Data = true;
    private boolean mFirstGetTab3Data = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mTvTitle.setText(R.string.ntb_item_optional);
	mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
	mTvLeft.setOnClickListener(this);
	mTvRight.setText(R.string.manage);
	mTvRight.setOnClickListener(this);
	mTvTab1.setOnClickListener(this);
	mTvTab2.setOnClickListener(this);
	mTvTab3.setOnClickListener(this);

	mTab1NewsInfos = new ArrayList<NewsSimpleInfo>();
	mTab2NewsInfos = new ArrayList<NewsSimpleInfo>();
	mTab3NewsInfos = new ArrayList<NewsSimpleInfo>();

	mAdapter = new CommonListAdapter(this);
	mNewsAdapter = new CommonNewsListAdapter(this);
	mLvContent.setAdapter(mNewsAdapter);
	mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
	// A pull down asks for rows newer than the top row and a pull up for rows older than the
	// bottom row, in the list of the selected tab.
	mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (mIsTabAt) {
		case R.id.tv_tab1:
		    getStockNewsList(false);
		    break;
		case R.id.tv_tab2:
		    getNoticeList(false);
		    break;
		case R.id.tv_tab3:
		    getResearchList(false);
		    break;
		}
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (mIsTabAt) {
		case R.id.tv_tab1:
		    getStockNewsList(true);
		    break;
		case R.id.tv_tab2:
		    getNoticeList(true);
		    break;
		case R.id.tv_tab3:
		    getResearchList(true);
		    break;
		}
	    }
	});
	mTvTab1.setSelected(true);
	// Only tab 1 is loaded at start; onTabChanged loads tabs 2 and 3 when they are first opened.
	getStockNewsList(false);
    }

    @Override
    protected void onResume() {
	super.onResume();
	mTvAddOptional.setVisibility(View.GONE);
	// Reapplies the current tab on every resume, which selects its label and binds the list to its
	// adapter and rows.
	onTabChanged(mIsTabAt);
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.left_btn:
	    finish();
	    break;
	case R.id.right_btn:
	case R.id.tv_add:
	    Intent intent = new Intent(NtbOptionalActivity.this, OptionalManageActivity.class);
	    startActivity(intent);
	    break;
	case R.id.tv_tab1:
	case R.id.tv_tab2:
	case R.id.tv_tab3:
	    onTabChanged(id);
	    break;
	}
    }

    @OnItemClick(R.id.lv_content)
    public void OnListItemClick(AdapterView<?> parent, View view, int position, long id) {
	NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);
	// Tab 1 passes only the row's newsId under "news_id"; the notice and research screens get the
	// whole row object.
	switch (mIsTabAt) {
	case R.id.tv_tab1:
	    Intent newsIntent = new Intent(NtbOptionalActivity.this, NewsDetailActivity.class);
	    newsIntent.putExtra("news_id", newsInfo.newsId);
	    startActivity(newsIntent);
	    break;
	case R.id.tv_tab2:
	    Intent noticeIntent = new Intent(NtbOptionalActivity.this, NoticeDetailActivity.class);
	    noticeIntent.putExtra("news_simple_info", newsInfo);
	    startActivity(noticeIntent);
	    break;
	case R.id.tv_tab3:
	    Intent researchIntent = new Intent(NtbOptionalActivity.this, ResearchDetailActivity.class);
	    researchIntent.putExtra("news_simple_info", newsInfo);
	    startActivity(researchIntent);
	    break;
	}
    }

    public void onTabChanged(int tabId) {
	// Must be set before the fetches below, because getReqeustNewsId picks its list from mIsTabAt;
	// set later, tab 2's first request would read tab 1's rows.
	mIsTabAt = tabId;
	mTvTab1.setSelected(false);
	mTvTab2.setSelected(false);
	mTvTab3.setSelected(false);
	switch (tabId) {
	case R.id.tv_tab1:
	    mTvTab1.setSelected(true);
	    mNewsAdapter.initData(mTab1NewsInfos);
	    mLvContent.setAdapter(mNewsAdapter);
	    break;
	case R.id.tv_tab2:
	    mTvTab2.setSelected(true);
	    // On the first open the tab's list is empty, so the request goes out with an empty id and
	    // reqMax 10. The adapter is bound to the still-empty list now, and onGetNoticeList fills
	    // it later.
	    if (mFirstGetTab2Data) {
		getNoticeList(false);
		mFirstGetTab2Data = false;
	    }
	    mAdapter.initData(mTab2NewsInfos);
	    mLvContent.setAdapter(mAdapter);
	    break;
	case R.id.tv_tab3:
	    mTvTab3.setSelected(true);
	    if (mFirstGetTab3Data) {
		getResearchList(false);
		mFirstGetTab3Data = false;
	    }
	    mAdapter.initData(mTab3NewsInfos);
	    mLvContent.setAdapter(mAdapter);
	    break;
	}
    }

    /**
     * With three rows in tab 1, a pull up sends the newsId of row 3 with reqMax -10, and a pull
     * down sends row 1's id with reqMax 10.
     */
    public void getStockNewsList(boolean isMore) {
	GetStockNewsListRequest request = new GetStockNewsListRequest(this);
	request.reqUserId = CJApplication.getLoginUserId();
	request.reqNewsId = getReqeustNewsId(isMore);
	// The sign also tells the response handler where to insert: below zero appends, otherwise the
	// rows go to the front.
	request.reqMax = isMore ? -10 : 10;
	sendRequest(request);
    }

    public void getNoticeList(boolean isMore) {
	GetNoticeListRequest request = new GetNoticeListRequest(this);
	request.reqUserstock = 1;
	request.reqNewsId = getReqeustNewsId(isMore);
	request.reqMax = isMore ? -10 : 10;
	sendRequest(request);
    }

    public void getResearchList(boolean isMore) {
	GetResearchListRequest request = new GetResearchListRequest(this);
	request.reqUserstock = 1;
	request.reqNewsId = getReqeustNewsId(isMore);
	request.reqMax = isMore ? -10 : 10;
	sendRequest(request);
    }

    /**
     * Returns the newsId of the first row of the current tab's list, or of the last row when isMore
     * is true. Returns "" when that list is empty.
     */
    public String getReqeustNewsId(boolean isMore) {
	String idString = "";
	// Any id other than tab 1 or tab 2 falls through to tab 3's list.
	List<NewsSimpleInfo> infos = mIsTabAt == R.id.tv_tab1 ? mTab1NewsInfos
		: mIsTabAt == R.id.tv_tab2 ? mTab2NewsInfos : mTab3NewsInfos;
	if (infos.size() > 0) {
	    NewsSimpleInfo bean = infos.get(0);
	    if (isMore) {
		bean = infos.get(infos.size() - 1);
	    }
	    idString = bean.newsId;
	}
	return idString;
    }

    @Override
    public void onRequestError(RequestBase request) {
	mLvContent.onRefreshComplete();
	RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetStockNewsList(GetStockNewsListRequest request) {
	// The request went out with an empty id only when tab 1 had no rows yet, so the stock list is
	// fetched only on that first fill.
	if (request.reqNewsId.isEmpty()) {
	    getStockList(); // 获取自选股列表
	}
	mLvContent.onRefreshComplete();
	// A newer page goes to the front of the list, an older page (pull-up) to the end.
	mTab1NewsInfos.addAll(request.reqMax < 0 ? mTab1NewsInfos.size() : 0, request.repSimpleNewsList);
	// The adapter is updated even while another tab is shown, so that tab 1 is current when it is
	// selected again.
	mNewsAdapter.initData(mTab1NewsInfos);
	// The list shows these rows only while tab 1 is selected; onTabChanged attaches them later.
	if (mIsTabAt == R.id.tv_tab1) {
	    mLvContent.setAdapter(mNewsAdapter);
	}
    }

    @Override
    public void onGetNoticeList(GetNoticeListRequest request) {
	mLvContent.onRefreshComplete();
	mTab2NewsInfos.addAll(request.reqMax < 0 ? mTab2NewsInfos.size() : 0, request.repSimpleNewsList);
	// The adapter is shared with tab 3, so loading these rows while tab 3 is shown would replace
	// tab 3's rows on screen.
	if (mIsTabAt == R.id.tv_tab2) {
	    mAdapter.initData(mTab2NewsInfos);
	}
    }

    @Override
    public void onGetResearchList(GetResearchListRequest request) {
	mLvContent.onRefreshComplete();
	mTab3NewsInfos.addAll(request.reqMax < 0 ? mTab3NewsInfos.size() : 0, request.repSimpleNewsList);
	if (mIsTabAt == R.id.tv_tab3) {
	    mAdapter.initData(mTab3NewsInfos);
	}
    }

    public void getStockList() {
	GetStockListRequest request = new GetStockListRequest(this);
	request.reqUserId = CJApplication.getLoginUserId();
	sendRequest(request);
    }

    @Override
    public void onGetStockList(GetStockListRequest request) {
	if (request.repStockCodeList.size() <= 0) { // 暂无自选股
	    // Stays visible until the next onResume hides it again.
	    mTvAddOptional.setVisibility(View.VISIBLE);
	}
    }

}
