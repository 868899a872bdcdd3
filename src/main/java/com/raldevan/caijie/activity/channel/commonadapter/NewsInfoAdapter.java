package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list body the adapters here share. setItems keeps the owner's list by reference; readItems
 * reads every row of a cursor (null empties the list) and closes it, so the items handed out stay
 * the same objects until the next call.
 */
abstract class NewsInfoAdapter extends BaseAdapter {
	Context mContext;
	private List<NewsSimpleInfo> mNewsInfos = new ArrayList<NewsSimpleInfo>();

	NewsInfoAdapter(Context context) {
		mContext = context;
	}

	void setItems(List<NewsSimpleInfo> newsInfos) {
		mNewsInfos = newsInfos;
		notifyDataSetChanged();
	}

	void readItems(Cursor cursor) {
		List<NewsSimpleInfo> newsInfos = new ArrayList<NewsSimpleInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				newsInfos.add(NewsSimpleInfo.createFromCursor(cursor));
			}
			cursor.close();
		}
		setItems(newsInfos);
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
}
