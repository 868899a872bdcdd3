/*
 * Shows roadshow rows from a local table, requests pages of them from the server, and saves them
 * to that table. A content observer on the table's URI reloads the cursor whenever the table
 * changes, so network rows reach the list only through the database. Paging ids come from the
 * first or last adapter row, with a negative reqMax for older rows. Pulling is switched off while
 * the table has no rows, and an empty view is shown instead.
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
import com.raldevan.caijie.activity.channel.commonadapter.CommonNewsCursorListAdapter;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.RoadShowSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.GetRoadshowListRequest;

/**
 * 智能三板栏目路演界面
 *
 */
@ContentView(R.layout.activity_ntb_online)
public class NtbRoadshowActivity extends BaseActivity implements GetRoadshowListRequest.OnRoadshowListRequestListener {

    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    /**
     * Shown by the list while the adapter has no rows.
     */
    @ViewInject(R.id.v_empty)
    private View mVEmpty;

    private CommonNewsCursorListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mTvTitle.setText(R.string.ntb_item_online);
	mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

	CJApplication.getInst().getContentResolver()
		.registerContentObserver(RoadShowSimpleTable.CONTENT_URI, true, mContentObserver);

	mAdapter = new CommonNewsCursorListAdapter(this);
	mLvContent.setAdapter(mAdapter);
	mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
	mLvContent.setEmptyView(mVEmpty);
	mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getRoadshowlist(false);
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getRoadshowlist(true);
	    }
	});
	mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NtbRoadshowActivity.this, RoadshowDetailActivity.class);
		NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);
		intent.putExtra("news_simple_info", newsInfo);
		startActivity(intent);

		RoadShowSimpleTable table = new RoadShowSimpleTable();
		table.updataNewReadState(newsInfo.newsId, 1);
		newsInfo.hasread = 1;
	    }
	});
	// initData sets the pull mode again from the row count, so the BOTH set above holds only if
	// cached rows exist.
	initData();
	getRoadshowlist(false);
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
	finish();
    }

    public void initData() {
	RoadShowSimpleTable table = new RoadShowSimpleTable();
	Cursor cursor = table.getSimpleNewsCursor();
	mAdapter.initData(cursor);
	// With an empty table the mode becomes DISABLED, so only the request from onCreate can fill
	// it. Once rows are inserted, the observer calls initData again and pulling turns back on.
	if (mAdapter.getCount() > 0) {
	    mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
	} else { // 无数据时禁止上拉下拉
	    mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
	}
    }

    /**
     * Pull up with five rows sends row 5's newsId and reqMax -10; pull down sends row 1's id and
     * reqMax 10; with no rows, the id is empty.
     */
    public void getRoadshowlist(boolean isMore) {
	String newsId = "";
	if (mAdapter.getCount() > 0) {
	    NewsSimpleInfo bean = (NewsSimpleInfo) mAdapter.getItem(0);
	    if (isMore) {
		bean = (NewsSimpleInfo) mAdapter.getItem(mAdapter.getCount() - 1);
	    }
	    newsId = bean.newsId;
	}
	GetRoadshowListRequest request = new GetRoadshowListRequest(this);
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
    public void onGetNewsList(GetRoadshowListRequest request) {
	mLvContent.onRefreshComplete();
	RoadShowSimpleTable table = new RoadShowSimpleTable();
	// The inserted rows reach the screen when the observer reloads the cursor, not directly from
	// this method.
	table.insertAll(request.repSimpleNewsList);
    }

    /**
     * Only the overload that gets a Uri reloads the list; the one-argument form does nothing here.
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
	// Removes the observer from the application's resolver, which would otherwise keep calling
	// initData after the activity is gone.
	CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
	super.onDestroy();
    }
}
