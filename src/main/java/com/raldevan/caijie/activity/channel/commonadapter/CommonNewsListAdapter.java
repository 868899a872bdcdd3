package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.List;

/**
 * News rows (by layout, read rows greyed) for a list the owner keeps: the list is held by
 * reference, so the owner adds to it and calls initData again.
 */
public class CommonNewsListAdapter extends NewsInfoAdapter {

	public CommonNewsListAdapter(Context context) {
		super(context);
	}

	public void initData(List<NewsSimpleInfo> newsInfos) {
		setItems(newsInfos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return NewsListViewHelper.getItemView(mContext, (NewsSimpleInfo) getItem(position));
	}
}
