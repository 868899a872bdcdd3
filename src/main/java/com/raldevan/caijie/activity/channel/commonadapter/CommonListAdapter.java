package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.Utils;

import java.util.List;

/**
 * 三板文字列表: one text row per item (title, stock code, time), read rows greyed. The list is
 * kept by reference, so the owner adds to it and calls initData again.
 */
public class CommonListAdapter extends NewsInfoAdapter {

	public CommonListAdapter(Context context) {
		super(context);
	}

	public void initData(List<NewsSimpleInfo> newsInfos) {
		setItems(newsInfos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsSimpleInfo info = (NewsSimpleInfo) getItem(position);
		return getItemView(mContext, convertView, parent, info, info.stockId, Utils.getNewsDate(info.time));
	}

	/**
	 * Builds or refills a list_item_ntb_common row. The label is hidden when it is empty.
	 */
	static View getItemView(Context context, View convertView, ViewGroup parent,
			NewsSimpleInfo info, String label, String date) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ntb_common, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_ntb_item_title);
			holder.label = (TextView) convertView.findViewById(R.id.tv_ntb_item_label);
			holder.time = (TextView) convertView.findViewById(R.id.tv_ntb_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(info.title);
		if (info.hasread == 1) {
			holder.title.setTextColor(context.getResources().getColor(R.color.isread_text_color));
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.common_text_color));
		}
		if (TextUtils.isEmpty(label)) {
			holder.label.setVisibility(View.GONE);
		} else {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText(label);
		}
		holder.time.setText(date);
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView label;
		TextView time;
	}
}
