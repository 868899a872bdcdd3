/*
 * Shows the news items the logged-in user has commented on, loaded page by page from the server
 * with GetMyCommentRequest. Each request sends the newsId of the last item held as a cursor, or an
 * empty string for the first page. onGetMyComment appends the reply to mCommentInfos and passes
 * that whole list to the adapter. Pulling up at the end of the list loads the next page; an empty
 * reply to a follow-up page only shows a toast.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.CommentNewsInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetMyCommentRequest;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity implements GetMyCommentRequest.OnGetMyCommentListener {

    /** 动态加载布局 */
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.rl_empty)
    private View mRlEmpty;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.tv_empty)
    private TextView mTvEmpty;

    /** 业务属性 */
    private MyCommentListAdapter mAdatper;
    /**
     * Every page received so far, in arrival order; its last entry is the cursor for the next
     * request.
     */
    private List<CommentNewsInfo> mCommentInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.my_comment);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        mCommentInfos = new ArrayList<CommentNewsInfo>();
        mAdatper = new MyCommentListAdapter(this);
        mLvContent.setAdapter(mAdatper);
        mLvContent.setEmptyView(mRlEmpty);
        // Only the pull from the end triggers a refresh, and that refresh loads the next page
        // instead of reloading from the start.
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommentNewsInfo newsInfo = (CommentNewsInfo) parent.getItemAtPosition(position);

                Intent intent;
                // Layout 3 opens the video detail screen, any other layout the news detail screen.
                if (newsInfo.layout == 3) {
                    intent = new Intent(MyCommentActivity.this, VideoDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                } else {
                    intent = new Intent(MyCommentActivity.this, NewsDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                }
            }
        });

        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getMyCommentList();
            }
        });

        getMyCommentList();
    }

    @OnClick({R.id.left_btn})
    public void onBackClick(View view) {
        finish();
    }

    /**
     * 获取我的评论列表
     */
    public void getMyCommentList() {
        // The empty string marks a first page; onGetMyComment tests for it to tell an empty first
        // page from the end of the list.
        String lastNewsId = "";
        if (mCommentInfos.size() > 0) {
            lastNewsId = mCommentInfos.get(mCommentInfos.size() - 1).newsId;
        }

        GetMyCommentRequest request = new GetMyCommentRequest(this);
        request.reqMax = -10;
        request.reqUserId = CJApplication.getLoginUserId();
        request.reqNewsId = lastNewsId;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // The pull indicator is stopped before the shared handler runs so it does not keep
        // spinning after a failure.
        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetMyComment(GetMyCommentRequest request) {
        // Chosen on every reply, so the empty-view text follows the latest repStaycommentcount.
        if (request.repStaycommentcount > 0) { // 给予未发表的提示
            mTvEmpty.setText(R.string.no_comment_data);
        } else {
            mTvEmpty.setText(R.string.no_data);
        }

        mLvContent.onRefreshComplete();
        // An empty reply with a cursor means no more pages: the list is left as is and a toast is
        // shown. An empty first page takes the else branch, adds nothing and leaves the empty view
        // visible.
        if (request.repCommentNewsList.size() == 0 && !request.reqNewsId.isEmpty()) {
            Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        } else {
            mCommentInfos.addAll(request.repCommentNewsList);
            // The whole accumulated list is handed over, not just the new page.
            mAdatper.initData(mCommentInfos);

            // With more than one item, the list moves one row down from its first visible row; for
            // example, first visible position 4 leads to setSelection(5).
            if (mCommentInfos.size() > 1) {
                int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
                mLvContent.getRefreshableView().setSelection(index + 1);
            }
        }
    }
}
