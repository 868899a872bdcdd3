/*
 * Shows one news channel as a pull-to-refresh list. Banners and short news are read from local
 * tables into the adapter. Pulling down or up sends banner and news-list requests keyed on the
 * first or last shown news id, and the responses are written back to those tables. Content
 * observers on both table URIs then call refreshList, so the screen is always redrawn from the
 * database rather than straight from a response. A Handler fades out the remind text that reports
 * how many items arrived. onResume and the request methods read mChannelInfo, so the arguments
 * must supply it.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseFragment;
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

/**
 * 新闻频道界面
 */
public class ChannelFragment extends BaseFragment implements NewsListRequest.OnNewsListRequestListener,
	ChannelBannerRequest.StockBannerRequestListener{

    /** ListView + BannerView Adapter */
    private NewsListAdapter mAdapter;
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvNewsList;
    @ViewInject(R.id.tv_remind)
    private TextView mTvRemind;
    /** 频道信息 */
    private ChannelInfo mChannelInfo;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arg = getArguments();
		if (arg != null) {
			// mChannelInfo stays null when the fragment was created without arguments.
			mChannelInfo = (ChannelInfo) arg.getSerializable("channel_info");
		}
		// notifyForDescendants is true, so changes on child URIs, such as per-channel paths, also
		// reach mContentObserver; both registrations are removed in onDestroy.
		CJApplication.getInst().getContentResolver().registerContentObserver(BannerTable.CONTENT_URI, true, mContentObserver);
		CJApplication.getInst().getContentResolver().registerContentObserver(NewsSimpleTable.CONTENT_URI, true, mContentObserver);
		// The preference is cached here so onResume can tell whether it was switched while this
		// screen was away.
		isNoImageMode = Utils.getBooleanPreference("is_no_image_mode", false);
		super.onCreate(savedInstanceState);
	}

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_channel;
    }

    @Override
    protected void configureView(View rootView) {
    	super.configureView(rootView);
		mAdapter = new NewsListAdapter(getActivity(), mChannelInfo);
		
		mLvNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mLvNewsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// getItem(0) can return null when the adapter's first row is not a news item, so
				// row 1 is tried before falling back to an empty id.
				NewsSimpleInfo newsInfo = (NewsSimpleInfo)mAdapter.getItem(0);
				if (newsInfo == null) {
					newsInfo = (NewsSimpleInfo)mAdapter.getItem(1);
				}
				if (newsInfo != null) {
					// Pull-down sends a count of 10 and pull-up sends -10; the sign of reqMax is
					// the only difference between the two requests.
					getNewsList(newsInfo.newsId, 10);
				} else {
					getNewsList("", 10);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				NewsSimpleInfo newsInfo = null;
				// This guard keeps getItem(-1) from being called when the adapter is empty.
				if (mAdapter.getCount() > 0) {
					newsInfo = (NewsSimpleInfo)mAdapter.getItem(mAdapter.getCount() - 1);
				}
				if (newsInfo != null) {
					getNewsList(newsInfo.newsId, -10);
				} else {
					getNewsList("", -10);
				}
			}
		});
		mLvNewsList.setAdapter(mAdapter);
		mLvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击了某条新闻，记录到我的历史中
				NewsSimpleInfo newsSimple = (NewsSimpleInfo)parent.getItemAtPosition(position);
				if (newsSimple != null) {
					// 记录到我的历史
					MyHistoryTable myHisTable = new MyHistoryTable();
					// The history entry is tagged with the channel name, or with an empty string
					// when no channel info was given.
					myHisTable.insert(newsSimple, mChannelInfo == null ? "" : mChannelInfo.name);

					// layout 3 为视频新闻
					if (newsSimple.layout == NewsSimpleInfo.LAYOUT_VIODE) {
						Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
						intent.putExtra("news_id", newsSimple.newsId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
						intent.putExtra("news_id", newsSimple.newsId);
						startActivity(intent);
					}
					
					// 更改新闻简写读取状态为已读
					NewsSimpleTable simpleNewsTable = new NewsSimpleTable();
					// The read state is saved to the table and also set on the in-memory item.
					// refreshList then reloads the rows so this one redraws as read.
					simpleNewsTable.updataNewReadState(newsSimple.newsId, 1);
					newsSimple.hasread = 1;
					
					refreshList();
				}
			}
		});
    }

	@Override
	public void onResume() {
		// 设置切换后图片加载状态是否改变
		if (isNoImageMode != Utils.getBooleanPreference("is_no_image_mode", false)) {
			// The cached flag is flipped instead of re-read, and the list is reloaded so images
			// follow the new mode.
			isNoImageMode = !isNoImageMode;
			initData();
		}
		
		/**
		 * adapter count 2 频道特殊处理
		 */
		if (mAdapter.getCount() < (mChannelInfo.type == ChannelInfo.NTB_CHANNEL ? 2 : 1)) {
			if (isFristGetData) {
				if (isFristGetData == true) {
					isFristGetData = false;
					initData();
				}
			}
		}
		super.onResume();
	}

    /** 加载本地数据 */
	public void initData() {
		// Cached rows are shown first so the request id comes from the newest cached item.
		refreshList();
		NewsSimpleInfo newsInfo = (NewsSimpleInfo)mAdapter.getItem(0);
		if (newsInfo == null) {
			newsInfo = (NewsSimpleInfo)mAdapter.getItem(1);
		}
		if (newsInfo != null) {
			getNewsList(newsInfo.newsId, 10);
		} else {
			getNewsList("", 10);
		}
	}

	/** 将本地数据添加到 ListView 中 */
	public void refreshList() {
		BannerTable bannerTable = new BannerTable();
		NewsSimpleTable simpleNewsTable = new NewsSimpleTable();
		mAdapter.initData(bannerTable.getBannerInfoList(mChannelInfo.channelId), 
				simpleNewsTable.getChannelSimpleNews(mChannelInfo.channelId));
	}

	public void getNewsList(String newsId, int num) {
		// Banners are not requested in no-image mode. This reads the live preference, not
		// isNoImageMode.
		if (!Utils.getBooleanPreference("is_no_image_mode", false)) {
			ChannelBannerRequest channelBannderRequest = new ChannelBannerRequest(this);
			channelBannderRequest.reqChannelId = mChannelInfo.channelId;
			sendRequest(channelBannderRequest);
		}
		
		NewsListRequest newsListRequest = new NewsListRequest(this);
		newsListRequest.reqChannelId = mChannelInfo.channelId;
		newsListRequest.reqNewsId = newsId;
		newsListRequest.reqMax = num;
		sendRequest(newsListRequest);
	}
	
	/** 显示刷新新闻列表的提醒 */
	private void showRemindView() {
		// The remind text fades in, and message 0 is posted to fade it out after 2000 ms.
		AlphaAnimation animation_show = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.show_has_news_anim);
		mTvRemind.setVisibility(View.VISIBLE);
		mTvRemind.startAnimation(animation_show);
		
		// Handler 进行动画的隐藏
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	@OnClick(R.id.tv_remind)
	public void onRemindClick(View v) {
		// A tap hides the text at once. The delayed message stays queued and runs the fade-out a
		// second time later.
		mHandler.sendEmptyMessage(0);
	}
	
	private boolean isNoImageMode;
	private boolean isFristGetData = true;
	
	/**
	 * Every message, whatever its what value, runs the fade-out. setFillAfter keeps the faded look
	 * until onAnimationEnd sets the view to GONE.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlphaAnimation animation_hide = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.hide_has_news_anim);
			mTvRemind.setVisibility(View.VISIBLE);
			animation_hide.setFillAfter(true);
			mTvRemind.startAnimation(animation_hide);
			animation_hide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mTvRemind.setVisibility(View.GONE);
				}
			});
		}
	};
	
	ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Only URIs ending with this channel's id or with "ALL" reload the list; changes to
			// other channels are ignored.
			if (uri.toString().endsWith(mChannelInfo.channelId)) {
				refreshList();
			} else if (uri.toString().endsWith("ALL")) {
				refreshList();
			}
		}
		
		// The one-argument form does nothing, so only the Uri overload reacts to changes.
		@Override
		public void onChange(boolean selfChange) {}
	};
	
	// 请求回调
	@Override
	public void onRequestError(RequestBase request) {
		// The refresh indicator is stopped before the shared error handling runs.
		mLvNewsList.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void OnStockBannerFetched(ChannelBannerRequest request) {
		mLvNewsList.onRefreshComplete();
		BannerTable bannerTable = new BannerTable();
		// Replacing the stored banners fires the observer, which redraws the list.
		bannerTable.replaceAllBannerInfo(request.repBannerList, mChannelInfo.channelId);
	}

	@Override
	public void onGetNewsList(NewsListRequest request) {
		NewsSimpleTable simpleNewsTable = new NewsSimpleTable();
		// When the server reports more remaining items than CLEAR_DB_UPDATE_COUNT, the channel's
		// cached news is deleted and a fresh first page is requested instead of filling the gap.
		// The refresh indicator stays on until that second response arrives.
		if (request.repLeftCount > CjCongif.CLEAR_DB_UPDATE_COUNT) {
			simpleNewsTable.deleteAllNewsByChannelId(mChannelInfo.channelId, false);
			getNewsList("", 10);
		} else {
			mLvNewsList.onRefreshComplete();
			if (request.repSimpleNewsList != null && request.repSimpleNewsList.size() > 0) {
				// New rows reach the screen through the observer, not through the adapter
				// directly.
				simpleNewsTable.insertAll(request.repSimpleNewsList, mChannelInfo.channelId);
				
				// 更新提示
				if (getActivity() != null) {
					mTvRemind.setText(String.format(getString(R.string.has_news_updata), request.repSimpleNewsList.size()));
				}
			
				// 获取新闻大纲
				if (NetUtils.isWifi() && Utils.getBooleanPreference("is_auto_outline", false)) {
					// 设置离线
					NewsOutlineHelper outlineHelper = new NewsOutlineHelper(request.repSimpleNewsList);
					outlineHelper.start();
				}
			} else {
				if (getActivity() != null) {
					mTvRemind.setText(R.string.no_news_updata);
				}
			}
			
			// 显示刷新提醒
			if (getActivity() != null) {
				showRemindView();
			}
		}
	}

    @Override
    public void onDestroy() {
    	// Pending hide messages are dropped so they don't touch views after the fragment is
    	// destroyed.
    	mHandler.removeCallbacksAndMessages(null);
    	CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
    	super.onDestroy();
    }
}
