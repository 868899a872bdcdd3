package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三板文字列表 from a table cursor (notices, research, investment tabs). initData reads every row
 * and closes the cursor, so the items handed out stay the same objects until the next initData.
 * A notice list shows its time as a notice date; equity rows show their tag where the others show
 * the stock code.
 */
public class CommonListCursorAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewsSimpleInfo> mNewsInfos;
	private boolean mIsNotice = false;
	private boolean mIsEquity = false;

	public CommonListCursorAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	public void setNotice(boolean isNotice) {
		mIsNotice = isNotice;
	}

	/**
	 * A null cursor empties the list.
	 */
	public void initData(Cursor cursor) {
		initData(cursor, false);
	}

	public void initData(Cursor cursor, boolean isEquity) {
		List<NewsSimpleInfo> newsInfos = new ArrayList<NewsSimpleInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				newsInfos.add(NewsSimpleInfo.createFromCursor(cursor));
			}
			cursor.close();
		}
		mIsEquity = isEquity;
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
		NewsSimpleInfo info = mNewsInfos.get(position);
		return CommonListAdapter.getItemView(mContext, mInflater, convertView, parent, info,
				mIsEquity ? info.tag : info.stockId,
				mIsNotice ? Utils.getNoticeNewsDate(info.time) : Utils.getNewsDate(info.time));
	}
}
