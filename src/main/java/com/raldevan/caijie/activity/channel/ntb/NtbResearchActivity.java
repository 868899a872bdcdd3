/*
 * Shows research rows from a local table and refreshes that table over the network. A pull or the
 * first load sends a request whose paging id comes from the adapter's first or last row. The
 * response is written to the table, or, when too many rows are left, the table is emptied and
 * reloaded from scratch. The list never takes network rows directly: a content observer on the
 * table's URI reloads the cursor whenever the table changes, and it is registered in onCreate and
 * removed in onDestroy.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.commonadapter.CommonListCursorAdapter;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.database.ResearchSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.GetResearchListRequest;

/**
 * 智能三板栏目研究界面
 *
 */
@ContentView(R.layout.activity_ntb_research)
public class NtbResearchActivity extends BaseActivity implements GetResearchListRequest.OnResearchListRequestListener {

    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;

    /**
     * Reads rows from a database cursor; initData gives it a new cursor on each reload.
     */
    private CommonListCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mTvTitle.setText(R.string.ntb_title_research);
	mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

	// The observer field is set in the constructor, so it already exists here. Passing true also
	// reports changes to URIs under CONTENT_URI.
	CJApplication.getInst().getContentResolver()
		.registerContentObserver(ResearchSimpleTable.CONTENT_URI, true, mContentObserver);

	mAdapter = new CommonListCursorAdapter(this);
	mLvContent.setAdapter(mAdapter);
	mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
	mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getResearchlist(false);
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getResearchlist(true);
	    }
	});
	mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NtbResearchActivity.this, ResearchDetailActivity.class);
		NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);
		intent.putExtra("news_simple_info", newsInfo);
		startActivity(intent);

		// Marks the row as read in the table and in the row object taken from the adapter.
		ResearchSimpleTable table = new ResearchSimpleTable();
		table.updataNewReadState(newsInfo.newsId, 1);
		newsInfo.hasread = 1;
	    }
	});

	// Cached rows appear at once, before the network request below returns.
	initData();
	getResearchlist(false);
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
	finish();
    }

    public void initData() {
	ResearchSimpleTable table = new ResearchSimpleTable();
	Cursor cursor = table.getSimpleNewsCursor();
	mAdapter.initData(cursor);
    }

    public void getResearchlist(boolean isMore) {
	getResearchlist(isMore, false);
    }

    /**
     * isClear true skips the adapter and sends an empty id, as if there were no rows.
     */
    public void getResearchlist(boolean isMore, boolean isClear) {
	String newsId = "";
	if (mAdapter.getCount() > 0 && !isClear) {
	    NewsSimpleInfo bean = (NewsSimpleInfo) mAdapter.getItem(0);
	    if (isMore) {
		bean = (NewsSimpleInfo) mAdapter.getItem(mAdapter.getCount() - 1);
	    }
	    newsId = bean.newsId;
	}
	GetResearchListRequest request = new GetResearchListRequest(this);
	request.reqUserstock = 0;
	// Negative means rows older than the bottom row (pull up); positive means rows newer than the
	// top row.
	request.reqMax = isMore ? -10 : 10;
	request.reqNewsId = newsId;
	sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
	mLvContent.onRefreshComplete();
	RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetResearchList(GetResearchListRequest request) {
	ResearchSimpleTable table = new ResearchSimpleTable();
	// When the server reports more rows left than CLEAR_DB_UPDATE_COUNT, the table is emptied and
	// refilled instead of merged.
	if (request.repLeftCount > CjCongif.CLEAR_DB_UPDATE_COUNT) {
	    table.deleteAllNewsByChannelId("", false);
	    // isClear is needed because the adapter may still hold the old cursor rows until the
	    // observer reloads, and their ids would page from deleted data. The refresh indicator
	    // stays on until this second response ends it.
	    getResearchlist(true, true);
	} else {
	    mLvContent.onRefreshComplete();
	    table.insertAll(request.repSimpleNewsList);
	}
    }

    /**
     * The Handler is built with the thread that creates the activity, so initData runs on that
     * thread. Only the overload that gets a Uri reloads.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
	@Override
	public void onChange(boolean selfChange) {
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
	    initData();
	}
    };

    @Override
    public void onDestroy() {
	// Stops reloads once the activity is gone, since the observer is still registered with the
	// application's resolver.
	CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
	super.onDestroy();
    }
}
