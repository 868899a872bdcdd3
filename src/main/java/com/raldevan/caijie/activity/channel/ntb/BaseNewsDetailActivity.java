/*
 * Shared detail screen for news-like items. It reads a NewsSimpleInfo from the intent, lets the
 * subclass fill mNewsDetailInfo from local storage in initData, then either renders that detail in
 * the WebView or asks the subclass to fetch it. The order in onCreate matters: mNewsSimpleInfo
 * must be set before initData reads its newsId, and initData must run before initContentView,
 * which branches on whether detail is already present. Request failures go to the shared error
 * helper.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.utils.Utils;

@ContentView(R.layout.activity_notice_detail)
public abstract class BaseNewsDetailActivity extends BaseActivity implements
		RequestBase.OnRequestListener {
	private ImageButton mIbBack;
	private ImageButton mIbShare;
	public WebView mWvNewsInfo;
	public static final String NEWS_SIMPLE_INFO = "news_simple_info";
	public NewsSimpleInfo mNewsSimpleInfo;
	public NewsDetailInfo mNewsDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		mIbBack = (ImageButton) findViewById(R.id.ib_back);
		mIbShare = (ImageButton) findViewById(R.id.ib_share);
		mWvNewsInfo = (WebView) findViewById(R.id.wv_news_info);
		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIbShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing does nothing until detail has arrived, either from storage or from the
				// request callback.
				if (mNewsDetailInfo != null) {
					showShareView(mNewsDetailInfo);
				}
			}
		});
		// Subclasses read newsId from this object, so launching without this extra fails in
		// initData.
		mNewsSimpleInfo = (NewsSimpleInfo) getIntent().getSerializableExtra(
				NEWS_SIMPLE_INFO);
		initData();
		initContentView();
	}

	@OnClick(R.id.ib_back)
	public void onBackClick(View v) {
		finish();
	}

	public void initContentView() {
		// Null means storage had nothing. Both subclasses here render and store the result in
		// their own response callbacks.
		if (mNewsDetailInfo == null) {
			getNewsDetailInfo();
		} else {
			Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
		}
	}

	/**
	 * Subclass contract: use mNewsSimpleInfo to set mNewsDetailInfo from storage, or leave it null
	 * to trigger a fetch.
	 */
	public abstract void initData();

	public abstract void getNewsDetailInfo();

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

}
