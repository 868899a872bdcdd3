/*
 * Backs the notifications tab: it holds push messages but presents each one as the news item it
 * points to. getItem looks up the message's newsid in MyNewsNoticeTable and returns that
 * NewsSimpleInfo. getView hands that item to NewsListViewHelper to build the row.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.database.MyNewsNoticeTable;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMsgNotifyAdapter extends BaseAdapter {

	private Context mContext;
	private List<PushMessageInfo> mPushMessageInfos;
	private MyNewsNoticeTable mTable;
	
	public MyMsgNotifyAdapter(Context context) {
		mContext = context;
		mPushMessageInfos = new ArrayList<PushMessageInfo>();
		mTable = new MyNewsNoticeTable();
	}

	public void initData(List<PushMessageInfo> pushmessages) {
		mPushMessageInfos = pushmessages;	
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPushMessageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Each call queries the table, so the item returned can change if the stored news record
		// changes between calls.
		PushMessageInfo pushMessageInfo =mPushMessageInfos.get(position);
		mTable.queryNewsById(pushMessageInfo.newsid);
		return mTable.queryNewsById(pushMessageInfo.newsid);	
	}
	
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewsSimpleInfo newsinfo = (NewsSimpleInfo) getItem(position);	
		// A fresh row comes from the helper each time, and the passed convertView is not reused.
		convertView = NewsListViewHelper.getItemView(mContext, newsinfo);		
	
		return convertView;
	}
}
