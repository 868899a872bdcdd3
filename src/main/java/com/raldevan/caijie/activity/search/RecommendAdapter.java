/*
 * Backs a grid of recommended channels with a list of ChannelInfo that the caller owns. The grid
 * asks getCount for the size and getView for each cell, and each cell shows one channel's name in
 * a reused or newly inflated view.
 */
package com.raldevan.caijie.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.ChannelInfo;

import java.util.List;

/**
 * 推荐频道
 *
 * Cells keep the list order, so a grid position is the index in the activity's channel list.
 */
public class RecommendAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and must not be null, since getCount calls size() on it directly.
     */
    private List<ChannelInfo> mChannelInfos;

    public RecommendAdapter(Context context, List<ChannelInfo> channelInfos) {
        mContext = context;
        mChannelInfos = channelInfos;
    }

    @Override
    public int getCount() {
        return mChannelInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mChannelInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id keeps meaning the same channel only while the
        // list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the grid as parent so the cell gets its layout params, but not
            // attached (false), because an AdapterView adds its children itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_search_channel, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(mChannelInfos.get(position).name);
        return convertView;
    }
}
