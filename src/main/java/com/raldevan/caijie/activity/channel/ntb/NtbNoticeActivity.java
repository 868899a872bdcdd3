/*
 * Shows the notice list from its local table in a pull-to-refresh list and writes fetched rows
 * back into that table. onCreate loads the cached rows, then sends the first request. Replies are
 * inserted into the table, and the content observer reloads the adapter on any change reported
 * under the table's URI. getNoticelist anchors each request on the first or last row shown. A
 * reply that reports too many rows left wipes the cache and sends a fresh request with no anchor.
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
import com.raldevan.caijie.database.NoticeSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.GetNoticeListRequest;

@ContentView(R.layout.activity_ntb_notice)
public class NtbNoticeActivity extends BaseActivity implements GetNoticeListRequest.OnNoticeListRequestListener{

    @ViewInject(R.id.left_btn)private TextView mTvLeft;
    @ViewInject(R.id.header_title)private TextView mTvTitle;
    @ViewInject(R.id.lv_content)private PullToRefreshListView mLvContent;

    private CommonListCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.ntb_title_notice);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        CJApplication.getInst().getContentResolver().registerContentObserver(NoticeSimpleTable.CONTENT_URI, true, mContentObserver);
        mAdapter = new CommonListCursorAdapter(this);
        mAdapter.setNotice(true);
        mLvContent.setAdapter(mAdapter);
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNoticelist(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNoticelist(true);
            }
        });

        // Opens the detail screen with the tapped item, then marks it read in the table and on the
        // in-memory item.
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(NtbNoticeActivity.this,NoticeDetailActivity.class);
                NewsSimpleInfo info = (NewsSimpleInfo)parent.getItemAtPosition(position);
                intent.putExtra("news_simple_info", info);
                startActivity(intent);
                NoticeSimpleTable table = new NoticeSimpleTable();
                table.updataNewReadState(info.newsId, 1);

                info.hasread =1;

            }
        });

        // Cached rows are loaded before the first request, so that request is anchored on the top
        // cached row. With an empty table it carries an empty id.
        initData();
        getNoticelist(false);
    }
    /**
     * Wired by the xUtils OnClick annotation; no listener is set on mTvLeft by hand.
     */
    @OnClick(R.id.left_btn)   
    private void onBackClick(View v){
        finish();
    }

    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
        }

        // Reloads on every change reported under the notice URI, descendants included, because no
        // URI check is made here.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            initData();
        };
    };

    public void initData(){
        NoticeSimpleTable table = new NoticeSimpleTable();
        Cursor cursor = table.getSimpleNewsCursor();
        mAdapter.initData(cursor);
    }

    public void getNoticelist(boolean isUpRefresh){
        getNoticelist(isUpRefresh, false);
    }

    /**
     * isClear skips the anchor, so the request starts with an empty id after the cache has been
     * wiped. Otherwise a pull-down uses the first row's id with reqMax 10, and a pull-up uses the
     * last row's id with reqMax -10.
     */
    public void getNoticelist(boolean isUpRefresh, boolean isClear) {

        String newsId = "";
        if(mAdapter.getCount() > 0 && ! isClear) {
            NewsSimpleInfo info = (NewsSimpleInfo)mAdapter.getItem(0);
            if(isUpRefresh){
                info = (NewsSimpleInfo)mAdapter.getItem(mAdapter.getCount() - 1);
            }

            newsId = info.newsId;
        }

        GetNoticeListRequest request = new GetNoticeListRequest(this);
        request.reqUserstock = 0;
        request.reqMax = isUpRefresh ? -10 : 10;
        request.reqNewsId = newsId;
        sendRequest(request);
    }

    /**
     * Ends the refresh indicator whether the failure came from a pull or from the first load, then
     * hands reporting to the shared helper.
     */
    @Override
    public void onRequestError(RequestBase request) {

        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    /**
     * Above the threshold, the table is emptied and getNoticelist(true, true) asks again with no
     * anchor and reqMax -10, leaving the indicator running until that reply. Otherwise the
     * indicator is stopped and the rows are stored, and the observer turns that into a reload.
     */
    @Override
    public void onGetNoticeList(GetNoticeListRequest request) {
        NoticeSimpleTable nst = new NoticeSimpleTable();
        // Too many entries left behind: drop the cache and reload from the start
        if(request.repLeftCount>CjCongif.CLEAR_DB_UPDATE_COUNT){
            nst.deleteAllNewsByChannelId("",false);
            getNoticelist(true, true);
        }else{
            mLvContent.onRefreshComplete();
            nst.insertAll(request.repSimpleNewsList);
        }
    }

    /**
     * Drops the observer registered in onCreate before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }
}
