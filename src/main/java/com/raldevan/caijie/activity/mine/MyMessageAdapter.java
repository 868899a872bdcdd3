/*
 * Binds push messages to rows showing the message text and its day. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag. It converts the message text into a spannable
 * string sized by the text view's font metrics and formats the time as yyyy-MM-dd. initData swaps
 * in a new list and refreshes.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<PushMessageInfo> mPushMessageInfos;
	private LayoutInflater mInflater;

	public MyMessageAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPushMessageInfos = new ArrayList<PushMessageInfo>();
	}

	public void initData(List<PushMessageInfo> pushMessageInfos) {
		mPushMessageInfos = pushMessageInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPushMessageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushMessageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent; the holder is attached as the tag so later calls with
			// this convertView skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.list_item_my_message, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PushMessageInfo pushMessageInfo = (PushMessageInfo) getItem(position);
		TextPaint tp = viewHolder.content.getPaint();
		// With a null argument getFontMetrics returns the font's recommended line spacing, which
		// is passed to the converter along with the message text.
		float fontHeight = tp.getFontMetrics(null);
		viewHolder.content.setText(Utils
				.convertNormalStringToSpannableString(mContext,
						pushMessageInfo.msg, true, fontHeight));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// The time is read as milliseconds since the epoch and shown in the device's default time
		// zone; for example 86400000 gives 1970-01-02 in UTC.
		viewHolder.time.setText(sdf.format(new Date(pushMessageInfo.time)));
		return convertView;
	}

	private class ViewHolder {
		TextView content;
		TextView time;
	}

}
