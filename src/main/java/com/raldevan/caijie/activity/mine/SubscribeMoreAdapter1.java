/*
 * Adapter for a list of channel names with one row marked as selected. The owner hands in the list
 * with initData and moves the mark with setSelect; both redraw the rows.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Left column of SubscribeMoreActivity: one name per row, the selected row highlighted.
 */
public class SubscribeMoreAdapter1 extends BaseAdapter {

    /**
     * Held by reference from initData. It starts empty so getCount works before any data is set.
     */
    private List<ChannelInfo> mChannelInfos;
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first row is marked before any setSelect. It is not checked against the
     * list size: a position past the end leaves no row marked.
     */
    private int mSelectPosition = 0;

    public SubscribeMoreAdapter1(Context context) {
        mInflater = LayoutInflater.from(context);
        mChannelInfos = new ArrayList<ChannelInfo>();
    }

    /**
     * The selection is not reset here, so a new list keeps the old selected index.
     */
    public void initData(List<ChannelInfo> channelInfos) {
        mChannelInfos = channelInfos;
        notifyDataSetChanged();
    }

    /**
     * 选中一行并刷新，被选中的一行高亮
     */
    public void setSelect(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row stores its name view in a ViewHolder tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_channel_1, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelInfo info = (ChannelInfo) getItem(position);
        holder.name.setText(info.name);
        // The name view, not the row, carries the selected state: ListView resets a row's own
        // selected state when it lays the row out.
        holder.name.setSelected(position == mSelectPosition);

        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
