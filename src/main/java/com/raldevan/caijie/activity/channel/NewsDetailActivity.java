/*
 * Shows one news article in a WebView that serves as the header of a pull-to-refresh list, with
 * recommended and related news and hot and newest comments below it. onCreate wires the header,
 * initView builds the adapter, and initData attaches it, loads the article from NewsDetailTable or
 * requests it, and asks whether it is a favourite. When the page finishes loading, the
 * recommendation and comment requests go out and the list becomes visible. Each reply callback
 * stores its data in the fields and pushes it into NewsDetailAdapter. Pulling from the end pages
 * in older comments, and comments posted through NewsCommentActivity come back via
 * onActivityResult.
 */
package com.raldevan.caijie.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.GetAllCommentListRequest;
import com.raldevan.caijie.request.news.GetBaseCommentListRequest;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest;
import com.raldevan.caijie.request.news.GetRecommendNewsListRequest;
import com.raldevan.caijie.request.users.ChangeFavouriteRequest;
import com.raldevan.caijie.request.users.IsMyFavouriteRequest;
import com.raldevan.caijie.utils.AccountManageHelper;
import com.raldevan.caijie.utils.Utils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情界面
 * 
 * @desc 用头布局加载详情，下面加载两条列表，一条是相关新闻，一条热门(最新)评论
 */
@SuppressLint("SetJavaScriptEnabled")
@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity implements
		View.OnClickListener, GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener,
		GetRecommendNewsListRequest.OnGetRecommendNewsListener,
		GetBaseCommentListRequest.OnGetHotCommentListener,
		GetAllCommentListRequest.OnGetAllCommentListener,
		ChangeFavouriteRequest.OnChangeFavouriteListener,
		IsMyFavouriteRequest.OnIsMyFavouriteListener, IWeiboHandler.Response {
	@ViewInject(R.id.listview)
	private PullToRefreshListView mLvContent;

	@ViewInject(R.id.ib_download)
	private ImageButton mIbDownLoad;

	@ViewInject(R.id.ib_back)
	private ImageButton mIbBack;

	@ViewInject(R.id.ib_inform)
	private ImageButton mIbInform;

	@ViewInject(R.id.ib_favorite)
	private ImageButton mIbFavorite;

	@ViewInject(R.id.ib_share)
	private ImageButton mIbShare;

	@ViewInject(R.id.ib_comment)
	private ImageButton mIbComment;

	public static final String NEWS_ID = "news_id";

	// 加载内容的WebView
	private WebView mWvNewsInfo;

	private List<NewsSimpleInfo> mRecommendNewsInfos;

	private List<NewsSimpleInfo> mRelatedNewsInfos;

	private List<CommentInfo> mHotCommentInfos;

	/**
	 * Newest comments in display order; the last item's id is the start point for loading more,
	 * and posted comments are inserted at index 0.
	 */
	private List<CommentInfo> mNewCommentInfos;

	private int mTotalCommentCount;

	/**
	 * Header view inflated in onCreate that holds the WebView and share buttons; it stays
	 * INVISIBLE until the page finishes loading.
	 */
	private View mNewsView;

	private String mNewsId;

	private NewsDetailAdapter mAdapter;

	private NewsDetailInfo mNewsDetailInfo;

	@ViewInject(R.id.btn_blot)
	private Button mBtnBlot;

	@ViewInject(R.id.btn_friend)
	private Button mBtnFriend;

	@ViewInject(R.id.btn_weichar)
	private Button mBtnWeichar;

	/**
	 * Changed only from server replies, never on the click itself.
	 */
	private boolean mIsFavourite = false;

	/**
	 * The title doubles as the description. The listener relies on mNewsDetailInfo being set: the
	 * buttons sit in the header, which stays invisible until onPageFinished, and the page is only
	 * rendered after mNewsDetailInfo is assigned.
	 */
	private View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String describe, title;
			title = describe = mNewsDetailInfo.title;
			String url = mNewsDetailInfo.newsUrl;

			switch (v.getId()) {
			case R.id.btn_blot:
				// 分享到微博
				AccountManageHelper.getInstance().shareWebPageToWeiBo(
						NewsDetailActivity.this, url, title, describe);

				break;
			case R.id.btn_weichar:
				// 分享到微信
				AccountManageHelper.getInstance().shareWebPageToWeiXin(url, title,
						describe, false);
				break;
			case R.id.btn_friend:
				// 分享到微信
				AccountManageHelper.getInstance().shareWebPageToWeiXin(url, title,
						describe, true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNewsId = this.getIntent().getStringExtra(NEWS_ID);
		if (mNewsId == null) {
			this.finish();
			return;
		}

		mNewsView = LayoutInflater.from(this).inflate(R.layout.news_detail_item1,
				null);
		mNewsView.setVisibility(View.INVISIBLE);
		mWvNewsInfo = (WebView) mNewsView.findViewById(R.id.wv_news_info);

		// Reassigns these fields to the buttons inside the separately inflated header layout,
		// which is not part of the content view.
		mBtnBlot = (Button) mNewsView.findViewById(R.id.btn_blot);
		mBtnFriend = (Button) mNewsView.findViewById(R.id.btn_friend);
		mBtnWeichar = (Button) mNewsView.findViewById(R.id.btn_weichar);

		mBtnBlot.setOnClickListener(mShareClickListener);
		mBtnFriend.setOnClickListener(mShareClickListener);
		mBtnWeichar.setOnClickListener(mShareClickListener);

		// Script must be on for the page to call openImage through the object registered as
		// "imagelistner".
		mWvNewsInfo.getSettings().setJavaScriptEnabled(true);
		JavascriptInterface jsInterface = new JavascriptInterface(this);
		mWvNewsInfo.addJavascriptInterface(jsInterface, "imagelistner");

		mWvNewsInfo.setWebViewClient(new MyWebViewClient());

		// initView must run first: it creates mAdapter, which initList inside initData attaches to
		// the list.
		initView();
		initData();

	}

	public void initData() {
		initList();

		NewsDetailTable newsDetailTable = new NewsDetailTable();
		mNewsDetailInfo = newsDetailTable.getNewsDetailInfo(mNewsId);
		// A cache miss starts a network fetch; a hit fills the adapter and renders at once. In
		// both cases the follow-up requests wait for onPageFinished.
		if (mNewsDetailInfo == null) {
			getNewsDetailInfo();
		} else {
			mAdapter.setData(mNewsDetailInfo, mNewsView);

			Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		}

		isFavourite();

	}

	public void initView() {
		mIbDownLoad.setVisibility(View.GONE);
		mLvContent.setVisibility(View.INVISIBLE);

		mAdapter = new NewsDetailAdapter(this, mNewsId, mLvContent);

		mIbFavorite.setSelected(mIsFavourite);
		// Only a pull at the bottom triggers refresh, and here that pages in older comments.
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continues from the id of the last loaded newest comment; with 20 comments
				// loaded, the 20th one's id is sent.
				if (mNewCommentInfos != null && mNewCommentInfos.size() > 0) {
					CommentInfo commentInfo = mNewCommentInfos.get(mNewCommentInfos
							.size() - 1);
					getMoreComment(commentInfo.commentId);
				} else {
					// With nothing to page from, the refresh completion and a no-more-comments
					// toast are posted after 100 ms.
					@SuppressLint("HandlerLeak")
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							mLvContent.onRefreshComplete();
							Toast.makeText(NewsDetailActivity.this,
									R.string.no_more_comment, Toast.LENGTH_SHORT)
									.show();
						}
					};
					mHandler.sendEmptyMessageDelayed(0, 100);
				}

			}
		});

		mIbBack.setOnClickListener(this);
		mIbComment.setOnClickListener(this);
		mIbShare.setOnClickListener(this);
		mIbFavorite.setOnClickListener(this);
		mIbInform.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;

		case R.id.ib_inform:
			// 投诉或者举报
			if (CJApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(CJApplication.getInst(), R.string.need_login,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				Intent intent = new Intent(this, NewsAccusationActivity.class);
				intent.putExtra(NEWS_ID, mNewsId);
				this.startActivity(intent);

			}
			break;

		case R.id.ib_favorite:
			// 收藏或者取消收藏
			setFavourite(!mIsFavourite);
			break;

		case R.id.ib_share:
			// 分享
			DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
					DataReportManager.Action.ActionShareNews, mNewsId);

			if (mNewsDetailInfo != null) {
				showShareView(mNewsDetailInfo);
			}

			break;

		case R.id.ib_comment:
			sendComment();
			break;
		}
	}

	/**
	 * Uses the same login gate as reporting; when the user is signed in, NewsCommentActivity opens
	 * with request code 5, which onActivityResult matches.
	 */
	public void sendComment() {
		if (CJApplication.getLoginUserId().isEmpty()) {
			Toast.makeText(CJApplication.getInst(), R.string.need_login,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, NewsCommentActivity.class);
			intent.putExtra(NewsCommentActivity.NEWS_ID, mNewsId);
			this.startActivityForResult(intent, 5);
			// Turns off the opening animation, matching the comment screen's own finish override.
			this.overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5) {
			// The list may not exist yet if the hot comment reply has not arrived, so it is
			// created to hold the new comment.
			if (mNewCommentInfos == null) {
				mNewCommentInfos = new ArrayList<>();
			}
			// Cancelling the comment screen returns no data, and nothing is added.
			if (data != null) {
				CommentInfo commentInfo = (CommentInfo) data
						.getSerializableExtra(NewsCommentActivity.COMMENT_INFO);
				if (commentInfo != null) {
					// Inserted at the front, so the user's own comment shows first among the
					// newest.
					mNewCommentInfos.add(0, commentInfo);
					mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos,
							mTotalCommentCount);
				}
			}
		}
	}

	public void getNewsDetailInfo() {
		GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(this);
		request.reqNewsId = mNewsId;
		this.sendRequest(request);
	}

	public void getRecommendNews() {
		GetRecommendNewsListRequest request = new GetRecommendNewsListRequest(this);
		request.reqNewsId = mNewsId;
		this.sendRequest(request);
	}

	public void getHotCommentList() {
		GetBaseCommentListRequest request = new GetBaseCommentListRequest(this);
		request.reqNewsId = mNewsId;
		this.sendRequest(request);
	}

	/**
	 * Pages from startCommentId with the max count as given; the reply lands in onGetAllComment.
	 */
	public void getMoreComment(String startCommentId) {
		GetAllCommentListRequest request = new GetAllCommentListRequest(this);
		request.reqCommentId = startCommentId;
		request.reqNewsId = mNewsId;
		request.reqMaxCount = -10;
		this.sendRequest(request);
	}

	public void setFavourite(boolean isFavourite) {
		ChangeFavouriteRequest request = new ChangeFavouriteRequest(this);
		request.reqNewsId = mNewsId;
		request.reqUserId = CJApplication.getLoginUserId();
		// The requested state is sent as opt 1 to add and 0 to remove. The button and mIsFavourite
		// change only in onChangeFavourite, so two quick taps send the same opt twice.
		request.reqOpt = isFavourite ? 1 : 0;
		sendRequest(request);

		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
				DataReportManager.Action.ActionFav, isFavourite ? "add" : "delete");
	}

	public void isFavourite() {
		IsMyFavouriteRequest request = new IsMyFavouriteRequest(this);
		request.reqNewsId = mNewsId;
		request.reqUserId = CJApplication.getLoginUserId();
		this.sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Any failed request ends the refresh state, so a pending pull does not stay refreshing.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
		mNewsDetailInfo = request.repDetailInfo;

		mAdapter.setData(mNewsDetailInfo, mNewsView);

		// The fresh detail is stored, so the next open of this news id renders from the cache in
		// initData.
		NewsDetailTable newsDetailTable = new NewsDetailTable();
		newsDetailTable.insert(mNewsDetailInfo);

		Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);

	}

	private void initList() {
		mLvContent.setAdapter(mAdapter);
	}

	@Override
	public void onGetRecommendNews(GetRecommendNewsListRequest request) {
		mRecommendNewsInfos = request.repRecommendNewsList;
		mRelatedNewsInfos = request.repRelateNewsList;

		mAdapter.setNewsData(mRecommendNewsInfos, mRelatedNewsInfos);
	}

	@Override
	public void onGetHotComment(GetBaseCommentListRequest request) {
		// A hot comment reply replaces both comment lists wholesale, dropping any locally inserted
		// comment.
		mHotCommentInfos = request.repHotCommentList;
		mNewCommentInfos = request.repNewCommentList;
		mTotalCommentCount = request.repTotal;

		mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos, mTotalCommentCount);

		NewsSimpleTable simpleTable = new NewsSimpleTable();
		// Keeps the comment count of the cached list row in step with the server total.
		simpleTable.updataNewsCommentNum(mNewsId, request.repTotal);

	}

	@Override
	public void onGetAllComment(GetAllCommentListRequest request) {
		mTotalCommentCount = request.repTotal;
		NewsSimpleTable simpleTable = new NewsSimpleTable();
		simpleTable.updataNewsCommentNum(mNewsId, request.repTotal);

		mLvContent.onRefreshComplete();

		// mNewCommentInfos is non-null here, because this request is only sent from onRefresh when
		// that list is non-empty.
		mNewCommentInfos.addAll(request.repNewCommentList);

		// Captures the first visible row before the adapter refreshes, then selects the next row
		// so the view stays near where it was; for example, first visible row 3 becomes selection
		// 4.
		int position = mLvContent.getRefreshableView().getFirstVisiblePosition();

		if (request.repNewCommentList.size() > 0) {
			mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos,
					mTotalCommentCount);
			mLvContent.getRefreshableView().setSelection(position + 1);
		} else {
			Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		// Only a result of 0 changes state, with reqOpt telling which action it was; any other
		// result leaves the button and flag as they were and shows no message.
		if (request.repResutl == 0 && request.reqOpt == 0) {
			mIsFavourite = false;
			mIbFavorite.setSelected(false);
			Toast.makeText(this, R.string.cancel_favorite, Toast.LENGTH_SHORT)
					.show();
		} else if (request.repResutl == 0 && request.reqOpt == 1) {
			mIsFavourite = true;
			mIbFavorite.setSelected(true);
			Toast.makeText(this, R.string.favorite_success, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onIsMyFavourite(IsMyFavouriteRequest request) {
		// Here a result of 0 means the news is already a favourite.
		mIsFavourite = request.repResult == 0;
		if (request.repResult == 0) {
			mIbFavorite.setSelected(true);
		} else {
			mIbFavorite.setSelected(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the share callback intent to the Weibo API, which reports back through onResponse.
		AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 is success; any other code shows the cancel message.
		if (baseResp.errCode == 0) {
			Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Page load drives the rest of loading: recommendations and comments are requested only
		 * now, and then the list and header are revealed.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			getRecommendNews();
			getHotCommentList();
			mLvContent.setVisibility(View.VISIBLE);
			mNewsView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Bridge exposed to page script; openImage starts ShowWebImageActivity with the given string
	 * under the "image" extra.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The annotation is fully qualified because this class shares its name; without it, the
		 * method cannot be called from script on newer Android versions.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(this.context, ShowWebImageActivity.class);
			this.context.startActivity(intent);
		}

	}

}
