/*
 * Lists news from the user's subscriptions, with pull-to-refresh at both ends. GetMySubscribNews
 * anchors each request on the first or last loaded item and signs reqMax by direction.
 * onGetMySubscribNews uses that sign to prepend newer results or append older ones to mNewsInfos,
 * then hands the list to the adapter. onResume clears the list and reloads from scratch, so the
 * screen refreshes each time it comes back to the front. The right header button opens
 * SubscribeMoreActivity.
 */
package com.raldevan.caijie.activity.mine;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetMySubscribNewsRequest;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_subscribe)
public class MySubscribeActivity extends BaseActivity implements
		GetMySubscribNewsRequest.OnGetMySubscribNewsRequestListener {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;

	@ViewInject(R.id.lv_content)
	private PullToRefreshListView mLvContent;

	@ViewInject(R.id.rl_empty)
	private View mRlEmpty;

	private CommonNewsListAdapter mAdatper;

	/**
	 * Created at the end of onCreate and only mutated afterwards; onResume runs after onCreate, so
	 * the null check there does not skip the clear.
	 */
	private List<NewsSimpleInfo> mNewsInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		mTvTitle.setText(R.string.my_subscribe);
		mTvRight.setText(R.string.more);

		mAdatper = new CommonNewsListAdapter(this);

		mLvContent.setAdapter(mAdatper);
		mLvContent.setEmptyView(mRlEmpty);
		mLvContent.setMode(PullToRefreshBase.Mode.BOTH);

		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for items newer than the first one shown; pull-up asks for items
				// older than the last one.
				GetMySubscribNews(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				GetMySubscribNews(true);

			}
		});

		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsSimpleInfo newsSimpleInfo = (NewsSimpleInfo) parent
						.getItemAtPosition(position);
				if (newsSimpleInfo.layout == NewsSimpleInfo.LAYOUT_VIODE) {
					Intent intent = new Intent(MySubscribeActivity.this,
							VideoDetailActivity.class);
					intent.putExtra("news_id", newsSimpleInfo.newsId);
					startActivity(intent);
				} else{
					Intent intent = new Intent(MySubscribeActivity.this,
							NewsDetailActivity.class);
					intent.putExtra("news_id", newsSimpleInfo.newsId);
					startActivity(intent);
				}
			}
		});

		mNewsInfos = new ArrayList<NewsSimpleInfo>();
		mAdatper.initData(mNewsInfos);
	}

	@Override
	protected void onResume() {
		// Clearing first leaves the list empty, so the request below is sent with an empty news id
		// and reqMax 10, and the reply is inserted into the empty list.
		if (mNewsInfos != null) {
			mNewsInfos.clear();
		}
		GetMySubscribNews(false);
		super.onResume();
	}

	@OnClick({ R.id.left_btn })
	public void onBackClick(View v) {
		finish();
	}

	@OnClick({ R.id.right_btn })
	public void onMoreClick(View v) {
		Intent intent = new Intent(this, SubscribeMoreActivity.class);
		startActivity(intent);
	}

	public void GetMySubscribNews(boolean isUpRefresh) {
		GetMySubscribNewsRequest request = new GetMySubscribNewsRequest(this);
		request.reqUserId = CJApplication.getLoginUserId();

		// Example: with 20 items loaded, a pull-up sends item 19's newsId with reqMax -10, and a
		// pull-down sends item 0's newsId with reqMax 10.
		if (mNewsInfos.size() > 0) {

			if (isUpRefresh) {
				request.reqNewsId = mNewsInfos.get(mNewsInfos.size() - 1).newsId;
			} else {
				request.reqNewsId = mNewsInfos.get(0).newsId;
			}

		} else {
			request.reqNewsId = ""; // 第一次请求，reqNewsId参数为空
		}

		// The sign of reqMax is also how onGetMySubscribNews later tells the two directions apart.
		request.reqMax = isUpRefresh ? -10 : 10;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// The refresh spinner is stopped on failure as well as on success; otherwise the list
		// would stay in its refreshing state.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetMySubscribNews(GetMySubscribNewsRequest request) {
		mLvContent.onRefreshComplete();
		if (request.reqMax > 0) {
			// A positive reqMax means a pull-down, so its results are inserted before the current
			// first item in the order received; pull-up results go after the last item.
			mNewsInfos.addAll(0, request.repSimpleNewsList);
		} else {
			mNewsInfos.addAll(request.repSimpleNewsList);
		}
		// The whole list is passed to the adapter again after each reply.
		mAdatper.initData(mNewsInfos);
	}
}
