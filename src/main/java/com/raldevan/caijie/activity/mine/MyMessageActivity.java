/*
 * Shows the logged-in user's push messages on a single ListView, split into two tabs: plain
 * messages and news notifications. mIsTab picks the tab, and initData queries PushMessageTable for
 * that type and user, loads that tab's own adapter and sets it on the list. Tab buttons go through
 * setType, which changes mIsTab and reloads. A ContentObserver on the table's URI reloads whenever
 * that data changes, from registration in onCreate until onDestroy. Row taps open the video or
 * article detail screen for the row's news id, reading the row as a PushMessageInfo or a
 * NewsSimpleInfo depending on the tab.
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
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.database.PushMessageTable;

import java.util.List;

@ContentView(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.tv_message)
	private TextView mTvMessage;
	@ViewInject(R.id.tv_notification)
	private TextView mTvNotification;

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.lv_content)
	private ListView mLvContent;

	@ViewInject(R.id.rl_empty)
	private View mRlEmpty;

	private MyMessageAdapter mMsgAdapter;
	private MyMsgNotifyAdapter mNotifyAdapter;

	/**
	 * Set only by setType; initData and onItemClick both switch on it, so it must match the
	 * adapter currently on the list.
	 */
	private int mIsTab = PushMessageInfo.TYPE_MSG; // 1.Message 2.notification

	/**
	 * The Handler is created with the activity on the main thread, so the reload in onChange runs
	 * there and may touch the views.
	 */
	ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Reloads whichever tab is current, re-querying the table and resetting that tab's
			// adapter.
			initData();
		}

		@Override
		public void onChange(boolean selfChange) {
	
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.my_message);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		// The messages tab starts selected, matching mIsTab's initial value and the adapter set
		// below.
		mTvMessage.setSelected(true);
		mTvLeft.setOnClickListener(this);
		mTvMessage.setOnClickListener(this);
		mTvNotification.setOnClickListener(this);

		// Both adapters must exist before initData runs, since it uses whichever one mIsTab picks.
		mMsgAdapter = new MyMessageAdapter(this);
		mNotifyAdapter = new MyMsgNotifyAdapter(this);
		mLvContent.setAdapter(mMsgAdapter);
		mLvContent.setEmptyView(mRlEmpty);
		mLvContent.setOnItemClickListener(this);
		// Registered with descendants included, so changes at any URI under the table's URI also
		// trigger a reload.
		CJApplication.getInst().getContentResolver()
				.registerContentObserver(PushMessageTable.CONTENT_URI, true, mContentObserver);
		initData();

	}

	public void initData() {
		PushMessageTable table = new PushMessageTable();
		List<PushMessageInfo> pushMessageInfos;
		switch (mIsTab) {
		case PushMessageInfo.TYPE_MSG:
			pushMessageInfos = table.queryMsg(PushMessageInfo.TYPE_MSG, CJApplication.getLoginUserId());
			mMsgAdapter.initData(pushMessageInfos);
			// The adapter is set again on each load so that switching tabs swaps which adapter
			// feeds the list.
			mLvContent.setAdapter(mMsgAdapter);
			break;
		case PushMessageInfo.TYPE_NEWS:
			pushMessageInfos = table.queryMsg(PushMessageInfo.TYPE_NEWS,CJApplication.getLoginUserId());
			mNotifyAdapter.initData(pushMessageInfos);
			mLvContent.setAdapter(mNotifyAdapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (mIsTab) {
		case PushMessageInfo.TYPE_MSG:	
			// Items here are PushMessageInfo from MyMessageAdapter, so the cast holds only while
			// the messages adapter is on the list.
			PushMessageInfo messageInfo = (PushMessageInfo) parent.getItemAtPosition(position);
			if (messageInfo.layout == PushMessageInfo.LAYOUT_VIODE) {
				Intent intent = new Intent(MyMessageActivity.this,
						VideoDetailActivity.class);
				intent.putExtra("news_id", messageInfo.newsid);
				startActivity(intent);
			}else{
				Intent intent = new Intent(MyMessageActivity.this, NewsDetailActivity.class);
				intent.putExtra("news_id", messageInfo.newsid);
				startActivity(intent);
			}
			break;
		case PushMessageInfo.TYPE_NEWS:
			// The notification adapter's getItem returns the NewsSimpleInfo looked up by the
			// message's news id, not the PushMessageInfo.
			NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);
			if (newsInfo.layout == NewsSimpleInfo.LAYOUT_VIODE) {
				Intent intent = new Intent(MyMessageActivity.this,
						VideoDetailActivity.class);
				intent.putExtra("news_id", newsInfo.newsId);
				startActivity(intent);
			}else{
				Intent intent = new Intent(MyMessageActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("news_id", newsInfo.newsId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.tv_message:
		case R.id.tv_notification:
			// Both tab buttons share setType, which keys on the view id.
			setType(id);
			break;
		default:
			break;
		}
	}
	
	public void setType(int id){
		switch (id) {
		case R.id.tv_message:
			mTvMessage.setSelected(true);
			mTvNotification.setSelected(false);
			mIsTab = PushMessageInfo.TYPE_MSG;
			break;
		case R.id.tv_notification:
			mTvMessage.setSelected(false);
			mTvNotification.setSelected(true);
			mIsTab = PushMessageInfo.TYPE_NEWS;
			break;
		default:
			break;
		}
		// Reloads even when the tab already shown is tapped again.
		initData();
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the observer stops calling initData on this
		// activity once it is destroyed.
		CJApplication.getInst().getContentResolver()
				.unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}
}
