package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.Utils;

/**
 * 三板文字列表 from a table cursor (notices, research, investment tabs). initData reads every row
 * and closes the cursor, so the items handed out stay the same objects until the next initData.
 * A notice list shows its time as a notice date; equity rows show their tag where the others show
 * the stock code. It does not extend CommonListAdapter: an inherited initData(List) would make
 * the callers' initData(null) ambiguous.
 */
public class CommonListCursorAdapter extends NewsInfoAdapter {
	private boolean mIsNotice = false;
	private boolean mIsEquity = false;

	public CommonListCursorAdapter(Context context) {
		super(context);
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
		mIsEquity = isEquity;
		readItems(cursor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsSimpleInfo info = (NewsSimpleInfo) getItem(position);
		return CommonListAdapter.getItemView(mContext, convertView, parent, info,
				mIsEquity ? info.tag : info.stockId,
				mIsNotice ? Utils.getNoticeNewsDate(info.time) : Utils.getNewsDate(info.time));
	}
}
