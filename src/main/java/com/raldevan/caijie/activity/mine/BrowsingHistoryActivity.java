/*
 * Lists the locally stored browsing history from MyHistoryTable and lets the user open an item or
 * delete entries. onCreate wires CommonNewsListAdapter to the list and loads it through initData.
 * After that the list is reloaded only when mContentObserver hears of a change to MyHistoryTable,
 * so deletes done here or in the adapter show up through that path. mIsModify switches edit mode,
 * which reveals the clear-all button and the per-row delete buttons.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.MyHistoryTable;

@ContentView(R.layout.activity_b_history)
public class BrowsingHistoryActivity extends BaseActivity {

    /** 动态加载布局 */
    @ViewInject(R.id.tv_clear)
    private TextView mTvClear;
    @ViewInject(R.id.lv_content)
    private ListView mLvContent;
    @ViewInject(R.id.rl_empty)
    private View mRlEmpty;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;

    /** 业务属性 */
    private CommonNewsListAdapter mAdapter;
    /** 是否处于编辑模式 */
    private boolean mIsModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.l_m_b_history);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        // Registered before the first load so no later table change is missed; unregistered in
        // onDestroy.
        getContentResolver().registerContentObserver(MyHistoryTable.CONTENT_URI, true, mContentObserver);

        mAdapter = new CommonNewsListAdapter(this);
        mLvContent.setAdapter(mAdapter);
        // The empty view takes the list's place whenever the adapter count is 0, including after a
        // clear.
        mLvContent.setEmptyView(mRlEmpty);

        initData();

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);

                Intent intent;
                // Video items open the video detail screen and everything else the news detail
                // screen; both receive only the news id.
                if (newsInfo.layout == NewsSimpleInfo.LAYOUT_VIODE) {
                    intent = new Intent(BrowsingHistoryActivity.this, VideoDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                } else {
                    intent = new Intent(BrowsingHistoryActivity.this, NewsDetailActivity.class);
                    intent.putExtra("news_id", newsInfo.newsId);
                    startActivity(intent);
                }

                // Opening an item writes it to MyHistoryTable again, after the detail screen has
                // been started.
                MyHistoryTable table = new MyHistoryTable();
                table.insert(newsInfo, "");
            }
        });
    }

    @OnClick({R.id.left_btn})
    private void onBackClick(View view) {
        finish();
    }

    @OnClick({R.id.right_btn})
    private void onEditClick(View view) {
        // Each tap flips edit mode; the adapter is told last so rows redraw with or without their
        // delete buttons.
        mIsModify = !mIsModify;

        if (mIsModify) {
            mTvClear.setVisibility(View.VISIBLE);
            mTvRight.setText(R.string.complete);
        } else {
            mTvClear.setVisibility(View.GONE);
            mTvRight.setText(R.string.edit);
        }

        mAdapter.setIsModify(mIsModify);
    }

    @OnClick({R.id.tv_clear})
    private void onClearClick(View view) {
        MyHistoryTable table = new MyHistoryTable();
        // Only the table is cleared here; the visible list changes solely through mContentObserver
        // calling initData.
        table.deleteAll();

        mIsModify = false;
        mTvClear.setVisibility(View.GONE);
        mTvRight.setText(R.string.edit);
    }


    public void initData() {
        MyHistoryTable table = new MyHistoryTable();

        // The list view is handed over on every load because the adapter's delete listener uses it
        // to keep the scroll position.
        mAdapter.setListView(mLvContent);
        mAdapter.initData(table.getSimpleNewsList());

        // An empty history blanks the right button's text, so no edit label is offered.
        if (mAdapter.getCount() > 0) {
            mTvRight.setText(R.string.edit);
        } else {
            mTvRight.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    /**
     * Reloads on any change under MyHistoryTable.CONTENT_URI, without checking which URI, on the
     * main thread given by the Handler.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        public void onChange(boolean selfChange, Uri uri) {
            initData();
        };

        public void onChange(boolean selfChange) {

        };
    };
}
