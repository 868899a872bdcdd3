/*
 * Runs news search. Before a search, it shows stored hot keywords and recommended channels; typing
 * or picking a keyword sends NewsSearchRequest, and the reply fills a pull-to-load-more list. The
 * first page is requested with an empty news id, and loading more sends the id of the last loaded
 * item and appends the reply. A first-page reply also shows a fading result count. When that reply
 * names a channel known to ChannelTable, it shows a bar that can add the channel to the user's own
 * channels. Clearing the text hides the bar and empties the list so the empty view returns.
 */
package com.raldevan.caijie.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.ChannelActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.GetKeywordRequest;
import com.raldevan.caijie.request.news.NewsSearchRequest;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

//搜索新闻
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements GetKeywordRequest.OnGetKeywordRequestListener,
        NewsSearchRequest.OnNewsSearchRequestListener {
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mlvContent;
    @ViewInject(R.id.et_search)
    private EditText mEtSearch;
    @ViewInject(R.id.gv_hot_search)
    private GridView mGvHotSearch;
    @ViewInject(R.id.gv_recommend)
    private GridView mGvRecommend;
    @ViewInject(R.id.ib_cancel)
    private ImageButton mIbCancel;
    @ViewInject(R.id.ll_channel_name)
    private LinearLayout mLlChannelName;
    private List<ChannelInfo> mChannelInfos;
    private RecommendAdapter mRecommendAdapter;
    private List<String> mKeywordList;
    private SearchKeyWordsAdapter mSearchKeyAdapter;

    private SearchNewsListAdapter mSearchAdapter;
    @ViewInject(R.id.tv_channel_name)
    private TextView mTvChannelName;
    @ViewInject(R.id.tv_back)
    private TextView mTvBack;
    @ViewInject(R.id.tv_search)
    private TextView mTvSearch;
    @ViewInject(R.id.tv_remind)
    private TextView mTvRemind;
    @ViewInject(R.id.sv_empty_view)
    private View mLlEmpty;

    /**
     * Loaded results, replaced by a first-page reply and appended to by later pages; null until
     * the first reply arrives.
     */
    private List<NewsSimpleInfo> mNewsInfos;
    /**
     * Keyword of the current results; load-more pages reuse it even if the text box has since been
     * edited.
     */
    private String mKeyword = "";
    /**
     * Channel named by the last first-page reply; the bar is made visible only after this is found
     * non-null.
     */
    private ChannelInfo mSearhcChannelInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchAdapter = new SearchNewsListAdapter(SearchActivity.this);
        mlvContent.setAdapter(mSearchAdapter);
        mlvContent.setEmptyView(mLlEmpty);
        // Load-more starts disabled and is turned on only after a first page with at least one
        // item, so the refresh handler does not read the last item of an empty or null list.
        mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mlvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last loaded item's id is the cursor for the next page; for example, with 10
                // items loaded, the id of item 9 is sent.
                NewsSimpleInfo info = mNewsInfos.get(mNewsInfos.size() - 1);
                searchNews(mKeyword, info.newsId);
            }
        });
        mlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsSimpleInfo info = (NewsSimpleInfo) parent.getItemAtPosition(position);

                // Video items open the video screen and any other layout opens the article screen;
                // both get only the news id.
                if (info.layout == NewsSimpleInfo.LAYOUT_VIODE) {
                    Intent intent = new Intent(SearchActivity.this, VideoDetailActivity.class);
                    intent.putExtra("news_id", info.newsId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
                    intent.putExtra("news_id", info.newsId);
                    startActivity(intent);
                }
            }
        });
        mEtSearch.addTextChangedListener(mTextWatcher);
        initEmptyView();
    }

    @OnClick(R.id.tv_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.ib_cancel)
    public void onCancelClick(View v) {
        mEtSearch.setText("");
        clearSearchView();
    }

    /**
     * Hides the count reminder: each message plays the hide animation and marks the view gone when
     * it ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlphaAnimation hideAnim = (AlphaAnimation) AnimationUtils.loadAnimation(SearchActivity.this, R.anim.hide_has_news_anim);
            mTvRemind.setVisibility(View.VISIBLE);
            mTvRemind.startAnimation(hideAnim);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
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

    private void showRemindView() {
        AlphaAnimation showAnim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.show_has_news_anim);
        mTvRemind.setVisibility(View.VISIBLE);
        mTvRemind.startAnimation(showAnim);
        // Queues the hide for 3000 ms later; onRemindClick can bring it forward, and onDestroy
        // drops it if it is still pending.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an emptied box clears results; other edits leave the current list in place
            // until search is tapped again.
            if (mEtSearch.getText().toString().isEmpty()) {
                clearSearchView();
            }
        }
    };

    @OnClick(R.id.tv_remind)
    public void onRemindClick(View v) {
        // Drops the pending delayed hide so the hide runs once, right now.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    public void clearSearchView() {
        mLlChannelName.setVisibility(View.GONE);
        // With nothing loaded there is nothing to clear, so the list and pull mode are left as
        // they are.
        if (mNewsInfos != null && mNewsInfos.size() > 0) {
            mNewsInfos.clear();
            mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            mSearchAdapter.initData(mNewsInfos);
        }
    }

    @OnClick(R.id.tv_channel_name)
    public void onAddChannelClick(View v) {
        // Only adds: tapping a channel that is already the user's does nothing. The channel is
        // written to ChannelTable with isMine set to 1, and then the add icon is removed because
        // the check below now picks 0.
        if (mSearhcChannelInfo.isMine == 0) {
            mSearhcChannelInfo.isMine = 1;
            ChannelTable ct = new ChannelTable();
            ct.update(mSearhcChannelInfo);
            Toast.makeText(this, String.format(getString(R.string.channel_is_add), mSearhcChannelInfo.name),
                    Toast.LENGTH_SHORT).show();
            mTvChannelName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    mSearhcChannelInfo.isMine == 1 ? 0 : R.drawable.btn_add_channel_bg, 0);
        }
    }

    @OnClick(R.id.tv_search)
    public void onSearchClick(View v) {
        mKeyword = mEtSearch.getText().toString();
        // An empty box sends nothing, and the empty news id marks this as a first-page search.
        if (!mKeyword.isEmpty()) {
            searchNews(mKeyword, "");
        }
    }

    public void searchNews(String keyword, String newsId) {
        // Only first-page searches, marked by an empty news id, are written to the data report;
        // load-more pages are not.
        if (newsId != null && newsId.isEmpty()) {
            DataReportManager.saveDataReport(DataReportManager.Page.PageSearch,
                    DataReportManager.Action.ActionSearch, keyword);
        }
        NewsSearchRequest request = new NewsSearchRequest(this);
        request.reqKeyword = keyword;
        request.reqNewsId = newsId;
        request.reqMax = -10;
        sendRequest(request);
    }

    private void initEmptyView() {
        // Hot keywords stored as one semicolon-joined preference are shown before
        // GetKeywordRequest replies. With no stored value, split gives one empty string, so the
        // list starts with a single blank entry.
        String[] keyWords = Utils.getStringPreference("search_key_word", "").split(";");
        mKeywordList = new ArrayList<>();
        for (String word : keyWords) {
            mKeywordList.add(word);
        }
        mSearchKeyAdapter = new SearchKeyWordsAdapter(this, mKeywordList);
        mGvHotSearch.setAdapter(mSearchKeyAdapter);

        ChannelTable ct = new ChannelTable();
        mChannelInfos = ct.getChannels(false);
        mRecommendAdapter = new RecommendAdapter(this, mChannelInfos);
        mGvRecommend.setAdapter(mRecommendAdapter);

        GetKeywordRequest request = new GetKeywordRequest(this);
        sendRequest(request);

        mGvHotSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a keyword fills the box, moves the cursor to its end and runs a
                // first-page search with it.
                String key = mKeywordList.get(position);
                mKeyword = key;
                mEtSearch.setText(key);
                mEtSearch.setSelection(key.length());
                searchNews(key, "");
                Utils.hideInputMethod(mEtSearch);
            }
        });

        mGvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ChannelActivity.class);
                // Positions index mChannelInfos directly, the same list given to RecommendAdapter.
                ChannelInfo info = mChannelInfos.get(position);
                intent.putExtra("channel_info", info);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestError(RequestBase request) {
        // On failure the refresh indicator is stopped, loaded results are emptied and load-more is
        // disabled, so the empty view comes back.
        mlvContent.onRefreshComplete();
        if (mNewsInfos != null) {
            mNewsInfos.clear();
        }
        mSearchAdapter.initData(mNewsInfos);
        mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetKeywordList(GetKeywordRequest request) {
        mKeywordList = request.repKeywordList;
        // Joins the reply with semicolons for the next launch, with no trailing separator; for
        // example, a, b, c becomes a;b;c.
        String keywords = "";
        for (int i = 0; i < mKeywordList.size(); i++) {
            String word = mKeywordList.get(i);
            keywords += word;
            if (i < mKeywordList.size() - 1) {
                keywords += ";";
            }
        }
        Utils.setStringPreferences("search_key_word", keywords);
        mSearchKeyAdapter.initData(mKeywordList);
    }

    @Override
    public void onGetSearchNewsList(NewsSearchRequest request) {
        mlvContent.onRefreshComplete();
        // An empty request news id marks a first page, which replaces the results and refreshes
        // the count and the channel bar; any other id appends the page to the current results.
        if (request.reqNewsId.equals("")) {
            showRemindView();
            mTvRemind.setText(String.format(getString(R.string.search_count), request.repTotal));
            mNewsInfos = request.repSimpleNewsList;
            // The bar is hidden when the reply names no channel or when the channel is not found
            // in ChannelTable.
            if (request.repChannelid.isEmpty()) {
                mLlChannelName.setVisibility(View.GONE);
            } else {
                mLlChannelName.setVisibility(View.VISIBLE);
                ChannelTable ct = new ChannelTable();
                mSearhcChannelInfo = ct.getChannelInfo(request.repChannelid);
                if (mSearhcChannelInfo == null) {
                    mLlChannelName.setVisibility(View.GONE);
                } else {
                    mTvChannelName.setText(mSearhcChannelInfo.name);
                    //没有添加到我的订阅里面 画出添加箭头
                    mTvChannelName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            mSearhcChannelInfo.isMine == 1 ? 0 : R.drawable.btn_add_channel_bg, 0);
                }
            }
            // Load-more from the list end is offered only when the first page has items.
            if (mNewsInfos.size() > 0) {
                mlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            if (mNewsInfos != null) {
                mNewsInfos.addAll(request.repSimpleNewsList);
            } else {
                mNewsInfos = request.repSimpleNewsList;
            }
        }

        mSearchAdapter.initData(mNewsInfos);
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages keeps a queued hide from running after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
