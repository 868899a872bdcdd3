package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows (by layout, read rows greyed) for a list the owner keeps: the list is held by
 * reference, so the owner adds to it and calls initData again.
 */
public class CommonNewsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsSimpleInfo> mNewsInfos;

	public CommonNewsListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	public void initData(List<NewsSimpleInfo> newsInfos) {
		mNewsInfos = newsInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNewsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return NewsListViewHelper.getItemView(mContext, mNewsInfos.get(position));
	}
}
