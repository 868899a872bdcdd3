/*
 * Shows one channel's banners and news list, passed in as a ChannelInfo extra, from the local
 * BannerTable and NewsSimpleTable. Server requests for banners and news write their replies into
 * those tables. A ContentObserver on both table URIs then rebuilds the adapter through
 * refreshList, so the list is redrawn from the database and not from the replies themselves.
 * Pulling down or up anchors a new request on the first or last news id shown. After each
 * successful fetch a notice fades in and then fades out after 2 s or on tap. Opening an item
 * records it in history and marks it read.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.database.BannerTable;
import com.raldevan.caijie.database.MyHistoryTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.ChannelBannerRequest;
import com.raldevan.caijie.request.news.NewsListRequest;
import com.raldevan.caijie.service.NewsOutlineHelper;
import com.raldevan.caijie.utils.NetUtils;
import com.raldevan.caijie.utils.Utils;

//频道内容页面
@ContentView(R.layout.fragment_channel)
public class ChannelActivity extends BaseActivity implements NewsListRequest.OnNewsListRequestListener ,
                ChannelBannerRequest.StockBannerRequestListener {

    public static final String CHANNEL_INFO = "channel_info"; 
    /**
     * Read from the intent in onCreate and used without null checks in most methods, so the
     * activity needs the CHANNEL_INFO extra.
     */
    private ChannelInfo mChannelInfo;
    @ViewInject(R.id.rl_header)
    private View mHeaderView;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvNewsList;
    @ViewInject(R.id.tv_remind)
    private TextView mTvRemind;
    /**
     * Holds the no-image mode the list was last loaded in; onResume compares it with the current
     * preference.
     */
    private boolean isNoImageMode;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    
    private NewsListAdapter mAdapter;
    /**
     * Makes sure the automatic first load in onResume runs at most once per activity instance.
     */
    private boolean isFristGetData = true;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelInfo = (ChannelInfo)getIntent().getSerializableExtra(CHANNEL_INFO);
        // Both registrations use the application's resolver, which outlives this activity, so
        // onDestroy must unregister the observer.
        CJApplication.getInst().getContentResolver().registerContentObserver(BannerTable.CONTENT_URI, true, mContentObserver);
        CJApplication.getInst().getContentResolver().registerContentObserver(NewsSimpleTable.CONTENT_URI, true, mContentObserver);
        isNoImageMode = Utils.getBooleanPreference("is_no_image_mode", false);
        initView();
    }
    
    /**
     * Its Handler is created when the activity is built on the UI thread, so onChange runs on the
     * UI thread and can touch the adapter.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {           
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only changes whose URI ends with this channel's id, or with "ALL", reload the list;
            // changes for other channels are ignored.
            if(uri.toString().endsWith(mChannelInfo.channelId) || uri.toString().endsWith("ALL")){
                refreshList();
            }
        }
    };




    @Override
    public void onResume() {
        // Re-fetches when the no-image setting differs from the mode the list was last drawn in.
        if(isNoImageMode != Utils.getBooleanPreference("is_no_image_mode", false)){
            // Flipping the field keeps it equal to the preference, so the reload happens once for
            // each change of setting.
            isNoImageMode = !isNoImageMode;
            initData();
        }
        // The first load runs only when the adapter holds fewer entries than the threshold: 2 for
        // an NTB_CHANNEL, 1 otherwise. An NTB channel with a single entry still loads; a normal
        // channel with one entry does not.
        if(mAdapter.getCount() < (mChannelInfo.type == ChannelInfo.NTB_CHANNEL? 2 : 1) && isFristGetData){
            if(isFristGetData){
                isFristGetData = false;
                initData();
            }
        }
        super.onResume();
    }
    
    @OnClick({R.id.left_btn})
    private void onBackClick(View view) {
        finish();
    }

    public void initView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mTvTitle.setText(mChannelInfo.name);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mAdapter = new NewsListAdapter(this, mChannelInfo);
        // BOTH turns on pull-down and pull-up; each calls getNewsList with a different anchor id
        // and count sign.
        mLvNewsList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvNewsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //顶部刷新
                NewsSimpleInfo info = (NewsSimpleInfo) mAdapter.getItem(0);
                // If position 0 does not yield news, position 1 is tried before falling back to an
                // empty anchor.
                if(info == null){
                    info = (NewsSimpleInfo) mAdapter.getItem(1);
                }
                if(info != null){
                    // A count of 10 with the first news id is the pull-down request; an empty id
                    // means no anchor.
                    getNewsList(info.newsId,10);
                }else{  
                    getNewsList("",10);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //底部加载
                NewsSimpleInfo info = null;
                // An empty adapter leaves info null, which leads to the empty-id request below.
                if(mAdapter.getCount() > 0){
                    info = (NewsSimpleInfo) mAdapter.getItem(mAdapter.getCount() - 1);
                }
                if(info != null){
                    // The pull-up request differs only in the negative count, -10, anchored on the
                    // last item's id.
                    getNewsList(info.newsId,-10);
                }else{
                    getNewsList("",-10);
                }
            }
        });
        
        // The adapter is given to the inner ListView, while the click listener is set on the
        // PullToRefreshListView.
        mLvNewsList.getRefreshableView().setAdapter(mAdapter);
        mLvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions that do not give a NewsSimpleInfo return early and open nothing.
                NewsSimpleInfo newsInfo = (NewsSimpleInfo)parent.getItemAtPosition(position);
                if(newsInfo == null) return;
                //历史记录
                MyHistoryTable myHistoryTable = new MyHistoryTable();
                // The history entry stores the channel name, or an empty string when there is no
                // channel info.
                myHistoryTable.insert(newsInfo, mChannelInfo == null ? "" : mChannelInfo.name);
                // Video items open VideoDetailActivity; every other layout opens
                // NewsDetailActivity, and both get the id as "news_id".
                if(newsInfo.layout == NewsSimpleInfo.LAYOUT_VIODE){
                    Intent intent = new Intent(ChannelActivity.this,VideoDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ChannelActivity.this,NewsDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                }
                //标题设置灰色
                NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
                // The read flag is written both to the table and to the in-memory item, so the
                // greyed title appears even before any table change notice.
                newsSimpleTable.updataNewReadState(newsInfo.newsId, 1);
                newsInfo.hasread = 1;
                refreshList();
            }
        });
    }

    /**
     * Draws the cached rows first, then asks the server for more, with the same anchor logic as
     * pull-down.
     */
    public void initData() {
        refreshList();
        NewsSimpleInfo info = (NewsSimpleInfo) mAdapter.getItem(0);
        if(info == null){
            info = (NewsSimpleInfo) mAdapter.getItem(1);
        }
        if(info != null){
            getNewsList(info.newsId,10);
        }else{  
            getNewsList("",10);
        }
    }
    
    public void refreshList(){
        BannerTable bannerTable = new BannerTable();
        NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
        // Rebuilds the adapter wholly from the two tables for this channel id, so the table
        // contents decide what is shown.
        mAdapter.initData(bannerTable.getBannerInfoList(mChannelInfo.channelId),newsSimpleTable.getChannelSimpleNews(mChannelInfo.channelId));
    }
    
    public void getNewsList(String newsId,int getNewsCount){
        //获取头图
        if(!Utils.getBooleanPreference("is_no_image_mode", false)){
            // Banners are skipped in no-image mode; the preference is read fresh here, not from
            // isNoImageMode.
            ChannelBannerRequest bannerRequest = new ChannelBannerRequest(this);
            bannerRequest.reqChannelId = mChannelInfo.channelId;
            sendRequest(bannerRequest);
        }
        //获取新闻
        NewsListRequest request = new NewsListRequest(this);
        // Both requests report back to this activity through onGetNewsList, OnStockBannerFetched
        // or onRequestError.
        request.reqChannelId = mChannelInfo.channelId;
        request.reqNewsId = newsId;
        request.reqMax = getNewsCount;
        sendRequest(request);
    }
    
    //显示我有新闻了的View
    private void showRemindView() {
        // The notice fades in now, and the hide in mHandler runs after 2000 ms.
        AlphaAnimation animation = (AlphaAnimation) AnimationUtils.loadAnimation(ChannelActivity.this,
                R.anim.show_has_news_anim);
        mTvRemind.setVisibility(View.VISIBLE);
        mTvRemind.startAnimation(animation);
        mHandler.sendEmptyMessageDelayed(0, 2000);
        
    }
        
    /**
     * Fades the notice out and sets it to GONE when the fade ends; runs from the delayed message
     * or at once from onRemindClick.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AlphaAnimation animation = (AlphaAnimation) AnimationUtils.loadAnimation(ChannelActivity.this,
                    R.anim.hide_has_news_anim);

            mTvRemind.setVisibility(View.VISIBLE);
            // Fill-after keeps the faded state until onAnimationEnd hides the view.
            animation.setFillAfter(true);
            mTvRemind.startAnimation(animation);
            
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    mTvRemind.setVisibility(View.GONE);
                }
            });
        }
    };
    
    /**
     * A tap hides the notice before its 2 s are up.
     */
    @OnClick({R.id.tv_remind})
    public void onRemindClick(View view){
        mHandler.sendEmptyMessage(0);
    }
    
    /**
     * Stops the refresh spinner so a failed pull does not stay in the loading state.
     */
    @Override
    public void onRequestError(RequestBase request) {
        mLvNewsList.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    /**
     * The adapter is not refreshed here; the banner list reaches the screen only through
     * mContentObserver when a change notice for this channel's URI arrives.
     */
    @Override
    public void OnStockBannerFetched(ChannelBannerRequest request) {
        mLvNewsList.onRefreshComplete();
        BannerTable bannerTable = new BannerTable();
        // Replaces all of this channel's banners with the reply; an empty reply leaves none.
        bannerTable.replaceAllBannerInfo(request.repBannerList,mChannelInfo.channelId);
    }

    @Override
    public void onGetNewsList(NewsListRequest request) {
        NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
        // When the server reports more remaining items than CjCongif.CLEAR_DB_UPDATE_COUNT, the
        // cache is dropped and a fresh 10-item request with no anchor is sent. The spinner keeps
        // running until that second reply.
        if(request.repLeftCount > CjCongif.CLEAR_DB_UPDATE_COUNT){
            //如果剩余条数大于60， 清空列表，重新请求
            newsSimpleTable.deleteAllNewsByChannelId(mChannelInfo.channelId,false);
            getNewsList("", 10);
        }else{
            // The spinner stops only on this branch.
            mLvNewsList.onRefreshComplete();
            //有新闻了
            if(request.repSimpleNewsList != null && request.repSimpleNewsList.size() > 0){
                // New rows go into the table, and the list redraws through the observer, not here.
                newsSimpleTable.insertAll(request.repSimpleNewsList, mChannelInfo.channelId);
                if(ChannelActivity.this != null){
                    // The notice shows how many news items arrived, for example 7 for a seven-item
                    // reply.
                    mTvRemind.setText(String.format(getString(R.string.has_news_updata), request.repSimpleNewsList.size()));
                }
                //如果wifi 打开了自动预览  则离线下载
                if(NetUtils.isWifi() && Utils.getBooleanPreference("is_auto_outline", false)){
                    // Offline download of the new items starts only on Wi-Fi with the auto-outline
                    // preference on.
                    NewsOutlineHelper outlineHelper = new NewsOutlineHelper(request.repSimpleNewsList);
                    outlineHelper.start();
                }
            }else{
                //没有新闻了
                if(ChannelActivity.this != null){
                    mTvRemind.setText(R.string.no_news_updata);
                }
            }
            if(ChannelActivity.this != null){
                showRemindView();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // Matches the two registrations in onCreate; one call removes the observer from both URIs.
        CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }
}
