package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows (by layout, with pictures, read rows greyed) from a table cursor. initData reads every
 * row and closes the cursor, so the items handed out stay the same objects until the next
 * initData.
 */
public class CommonNewsCursorListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsSimpleInfo> mNewsInfos;

	public CommonNewsCursorListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	/**
	 * A null cursor empties the list.
	 */
	public void initData(Cursor cursor) {
		List<NewsSimpleInfo> newsInfos = new ArrayList<NewsSimpleInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				newsInfos.add(NewsSimpleInfo.createFromCursor(cursor));
			}
			cursor.close();
		}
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
