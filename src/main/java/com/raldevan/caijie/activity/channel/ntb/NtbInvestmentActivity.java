/*
 * Shows three tabs of cached news in one pull-to-refresh list, and each tab is backed by its own
 * local table. A fetch sends the current tab's request, anchored on the first or last row shown.
 * The reply is inserted into that tab's table. The content observer reloads the adapter from the
 * table only when the changed URI belongs to the tab in view. mIsTabAt is the shared state that
 * routes refreshes, observer callbacks, reloads and item clicks to one tab, and the observer
 * registered in onCreate is removed in onDestroy.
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.commonadapter.CommonListCursorAdapter;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.database.EquitySimpleTable;
import com.raldevan.caijie.database.PoliciesSimpleTable;
import com.raldevan.caijie.database.RequiredSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.GetEquityListRequest;
import com.raldevan.caijie.request.threeboard.GetPoliciesListRequest;
import com.raldevan.caijie.request.threeboard.GetRequiredListRequest;

@ContentView(R.layout.activity_ntb_investment)
public class NtbInvestmentActivity extends BaseActivity implements View.OnClickListener,
GetRequiredListRequest.OnRequiredListRequestListener, GetEquityListRequest.OnEquityListRequestListener,
GetPoliciesListRequest.OnPoliciesListRequestListener{

    @ViewInject(R.id.left_btn)private TextView mTvLeft;
    @ViewInject(R.id.header_title)private TextView mTvTitle;
    @ViewInject(R.id.tv_tab1)private TextView mTvTab1;
    @ViewInject(R.id.tv_tab2)private TextView mTvTab2;
    @ViewInject(R.id.tv_tab3)private TextView mTvTab3;
    @ViewInject(R.id.lv_content)private PullToRefreshListView mLvContent;

    /**
     * Holds the view id of the selected tab, always one of the three tab ids. It starts on tab1 to
     * match the selection made in onCreate.
     */
    private int mIsTabAt = R.id.tv_tab1;
    private CommonListCursorAdapter mAdapter;
    /**
     * Tabs 2 and 3 fetch from the network only the first time they are opened. Later visits show
     * the cached rows until the user pulls to refresh.
     */
    private boolean mFirstGetTab2Data = true;
    private boolean mFirstGetTab3Data = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.ntb_item_investment);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        mTvLeft.setOnClickListener(this);
        mTvTab1.setOnClickListener(this);
        mTvTab2.setOnClickListener(this);
        mTvTab3.setOnClickListener(this);

        // All three tables report to this one observer, registered before the first fetch below.
        // notifyForDescendants is true, but onChange compares URIs for exact equality, so only a
        // change on a table URI itself causes a reload.
        CJApplication.getInst().getContentResolver().registerContentObserver(RequiredSimpleTable.CONTENT_URI, true, mContentObserver);
        CJApplication.getInst().getContentResolver().registerContentObserver(EquitySimpleTable.CONTENT_URI, true, mContentObserver);
        CJApplication.getInst().getContentResolver().registerContentObserver(PoliciesSimpleTable.CONTENT_URI, true, mContentObserver);
        mAdapter = new CommonListCursorAdapter(this);
        mLvContent.setAdapter(mAdapter);
        // BOTH enables both pulls: a pull-down sends reqMax 10 anchored on the first row, and a
        // pull-up sends reqMax -10 anchored on the last row.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch(mIsTabAt){
                case R.id.tv_tab1:
                    getRequiredlist(false);
                    break;
                case R.id.tv_tab2:
                    getEquityList(false);
                    break;
                case R.id.tv_tab3:
                    getPoliciesList(false);
                    break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch(mIsTabAt){
                case R.id.tv_tab1:
                    getRequiredlist(true);
                    break;
                case R.id.tv_tab2:
                    getEquityList(true);
                    break;
                case R.id.tv_tab3:
                    getPoliciesList(true);
                    break;
                }
            }
        });

        // The request is built before initData gives the adapter a cursor, so its anchor is taken
        // from an adapter with no cached rows loaded yet.
        mTvTab1.setSelected(true);
        getRequiredlist(false);
        initData();
    }

    /**
     * The Handler is bound to the thread that creates the activity, so change callbacks are
     * delivered there and may touch the adapter.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        // Left empty because reloads are driven by the two-argument overload, which receives the
        // changed URI.
        @Override
        public void onChange(boolean selfChange) {
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A change to a table other than the visible tab's is ignored. That tab reloads from
            // its table when onTabChanged selects it again.
            switch(mIsTabAt){
            case R.id.tv_tab1:
                if(RequiredSimpleTable.CONTENT_URI.equals(uri)){
                    initData();
                }
                break;
            case R.id.tv_tab2:
                if(EquitySimpleTable.CONTENT_URI.equals(uri)){
                    initData();
                }
                break;
            case R.id.tv_tab3:
                if(PoliciesSimpleTable.CONTENT_URI.equals(uri)){
                    initData();
                }
                break;
            }
        };
    };

    /**
     * Points the adapter at a fresh cursor over the current tab's table. The equity tab passes
     * true as the second argument and the other two pass false, the same as in onTabChanged.
     */
    public void initData(){
        Cursor cursor;
        switch(mIsTabAt){
        case R.id.tv_tab1:
            RequiredSimpleTable table = new RequiredSimpleTable();
            cursor = table.getSimpleNewsCursor();
            mAdapter.initData(cursor, false);
            break;
        case R.id.tv_tab2:
            EquitySimpleTable equityTable = new EquitySimpleTable();
            cursor = equityTable.getSimpleNewsCursor();
            mAdapter.initData(cursor, true);
            break;
        case R.id.tv_tab3:
            PoliciesSimpleTable policiesTable = new PoliciesSimpleTable();
            cursor = policiesTable.getSimpleNewsCursor();
            mAdapter.initData(cursor, false);
            break;
        }
    }

    /**
     * Entry point for pulls and first opens. It never clears, so the request is anchored on the
     * rows shown.
     */
    public void getRequiredlist(boolean isUpRefresh){
        getRequiredlist(isUpRefresh, false);
    }

    public void getRequiredlist(boolean isUpRefresh, boolean isClear) {
        // Empties the list when the fetched tab is not the one shown and its rows would give the
        // id. getReqeustNewsId then finds no rows and returns an empty id.
        if(mIsTabAt != R.id.tv_tab1 && !isClear){
            mAdapter.initData(null);
        }
        GetRequiredListRequest request = new GetRequiredListRequest(this);
        // The sign of reqMax follows the direction: 10 with the top row's id for a pull-down, -10
        // with the bottom row's id for a pull-up. After a cache wipe the id is empty.
        request.reqMax = isUpRefresh ? -10 : 10;
        request.reqNewsId = isClear ? "" : getReqeustNewsId(isUpRefresh);
        sendRequest(request);
    }

    public void getEquityList(boolean isUpRefresh){
        getEquityList(isUpRefresh, false);
    }

    public void getEquityList(boolean isUpRefresh, boolean isClear) {
        if(mIsTabAt != R.id.tv_tab2 && !isClear){
            mAdapter.initData(null);
        }
        GetEquityListRequest request = new GetEquityListRequest(this);
        request.reqMax = isUpRefresh ? -10 : 10;
        request.reqNewsId = isClear ? "" : getReqeustNewsId(isUpRefresh);
        sendRequest(request);
    }

    public void getPoliciesList(boolean isUpRefresh){
        getPoliciesList(isUpRefresh, false);
    }

    public void getPoliciesList(boolean isUpRefresh, boolean isClear) {
        if(mIsTabAt != R.id.tv_tab3 && !isClear){
            mAdapter.initData(null);
        }
        GetPoliciesListRequest request = new GetPoliciesListRequest(this);
        request.reqMax = isUpRefresh ? -10 : 10;
        request.reqNewsId = isClear ? "" : getReqeustNewsId(isUpRefresh);
        sendRequest(request);
    }

    /**
     * Returns the id a fetch continues from: the first adapter row for a pull-down, the last row
     * for a pull-up, or an empty string when the adapter has no rows. Example: rows with ids 40,
     * 39, 38 give 40 for a pull-down and 38 for a pull-up.
     */
    public String getReqeustNewsId(boolean isUpRefresh) {

        String newsId = "";

        if(mAdapter.getCount() > 0) {
            NewsSimpleInfo info  = (NewsSimpleInfo) mAdapter.getItem(0);

            if (isUpRefresh) {
                info = (NewsSimpleInfo) mAdapter.getItem(mAdapter.getCount() - 1);
            }
            newsId = info.newsId;
        }

        return newsId;
    }

    /**
     * Stops the refresh indicator before passing the failed request to the shared error helper.
     */
    @Override
    public void onRequestError(RequestBase request) {
        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    /**
     * If repLeftCount is above CLEAR_DB_UPDATE_COUNT, the cached rows are deleted and a second
     * request goes out with an empty id and reqMax -10. The refresh indicator stays active until
     * that request answers or fails. Otherwise the indicator is stopped and the rows are inserted
     * for the observer to pick up.
     */
    @Override
    public void onGetNewsList(GetRequiredListRequest request) {
        RequiredSimpleTable table = new RequiredSimpleTable();
        // Too many entries left behind: drop the cache and reload from the start
        if(request.repLeftCount>CjCongif.CLEAR_DB_UPDATE_COUNT){
            table.deleteAllNewsByChannelId("",false);
            getRequiredlist(true, true);
        }else{
            mLvContent.onRefreshComplete();
            table.insertAll(request.repSimpleNewsList);
        }
    }

    /**
     * Same flow as the tab1 reply, against the equity table. The observer applies the resulting
     * reload only while tab2 is shown.
     */
    @Override
    public void onGetNewsList(GetEquityListRequest request) {
        EquitySimpleTable table = new EquitySimpleTable();
        if(request.repLeftCount>CjCongif.CLEAR_DB_UPDATE_COUNT){
            table.deleteAllNewsByChannelId("",false);
            getEquityList(true, true);
        }else{
            mLvContent.onRefreshComplete();
            table.insertAll(request.repSimpleNewsList);
        }
    }

    /**
     * Same flow again, against the policies table and tab3.
     */
    @Override
    public void onGetNewsList(GetPoliciesListRequest request) {
        PoliciesSimpleTable table = new PoliciesSimpleTable();
        if(request.repLeftCount>CjCongif.CLEAR_DB_UPDATE_COUNT){
            table.deleteAllNewsByChannelId("",false);
            getPoliciesList(true, true);
        }else{
            mLvContent.onRefreshComplete();
            table.insertAll(request.repSimpleNewsList);
        }
    }

    /**
     * One unregister call removes the observer from all three URIs, and it runs before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case R.id.left_btn:
            finish();
            break;
        case R.id.tv_tab1:
        case R.id.tv_tab2:
        case R.id.tv_tab3:
            onTabChanged(id);
            break;
        }
    }

    /**
     * mIsTabAt is updated first, so the reload and fetch below and later observer callbacks all
     * route to the new tab. All three tabs are deselected, then only the chosen one is reselected.
     */
    public void onTabChanged(int id){
        mIsTabAt = id;

        mTvTab1.setSelected(false);
        mTvTab2.setSelected(false);
        mTvTab3.setSelected(false);

        switch(id){
        // Tab1 needs no first-fetch flag because onCreate has already requested it.
        case R.id.tv_tab1:
            mTvTab1.setSelected(true);
            RequiredSimpleTable table = new RequiredSimpleTable();
            Cursor cursor = table.getSimpleNewsCursor();
            mAdapter.initData(cursor, false);
            break;
        case R.id.tv_tab2:
            mTvTab2.setSelected(true);
            // The cached rows are shown before the first request is sent, so that it anchors on
            // this tab's rows and not on the previous tab's.
            EquitySimpleTable equityTable = new EquitySimpleTable();
            Cursor equityCursor = equityTable.getSimpleNewsCursor();
            mAdapter.initData(equityCursor, true);
            if(mFirstGetTab2Data){
                getEquityList(false);
                mFirstGetTab2Data = false;
            }
            break;
        case R.id.tv_tab3:
            mTvTab3.setSelected(true);
            PoliciesSimpleTable policiesTable = new PoliciesSimpleTable();
            Cursor policiesCursor = policiesTable.getSimpleNewsCursor();
            mAdapter.initData(policiesCursor, false);
            if(mFirstGetTab3Data){
                getPoliciesList(false);
                mFirstGetTab3Data = false;
            }
            break;
        }
    }

    /**
     * Marks the tapped row read, both in the current tab's table and on the in-memory item. It
     * then opens the matching detail screen with the item as the news_simple_info extra.
     */
    @OnItemClick(R.id.lv_content)  
    public void onListItemClick(AdapterView<?> parent, View view,  int position, long id){

        NewsSimpleInfo info = (NewsSimpleInfo)parent.getItemAtPosition(position);
        Intent intent = null;
        switch(mIsTabAt){
        case R.id.tv_tab1:
            intent = new Intent(this, RequiredDetailActivity.class);
            RequiredSimpleTable rTable = new RequiredSimpleTable();
            rTable.updataNewReadState(info.newsId, 1);
            break;
        case R.id.tv_tab2:
            intent = new Intent(this, EquityDetailActivity.class);
            EquitySimpleTable eTable = new EquitySimpleTable();
            eTable.updataNewReadState(info.newsId, 1);
            break;
        case R.id.tv_tab3:
            intent = new Intent(this, PoliciesDetailActivity.class);
            PoliciesSimpleTable pTable = new PoliciesSimpleTable();
            pTable.updataNewReadState(info.newsId, 1);
            break;
        }

        info.hasread =1;
        intent.putExtra("news_simple_info", info);
        startActivity(intent);
    }

}
