/*
 * Backs the right-hand channel list. It displays whatever list initData receives and keeps its own
 * separate list of subscribed channels, which sets each row's button label and decides the server
 * operation a tap sends. A tap builds SetMySubscribRequest with operation 1 to subscribe or 0 to
 * cancel. On success, the callback adds or removes the channel in the subscribed list by channelId
 * and redraws all rows so the labels flip.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.users.SetMySubscribRequest;
import com.raldevan.caijie.utils.ImageDownloadHelper;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMoreAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<ChannelInfo> mChannelInfos;
    private LayoutInflater mInflater;
    /**
     * Subscribed channels, matched by channelId; the activity reads this list back to fill the
     * mine pane.
     */
    private List<ChannelInfo> mMineSubscribes;




    public SubscribeMoreAdapter2(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mChannelInfos = new ArrayList<ChannelInfo>();
        mMineSubscribes = new ArrayList<ChannelInfo>();

    }

    public List<ChannelInfo> getMineSubscribe() {
        return mMineSubscribes;
    }

    /**
     * Copies into a new list, so subscribe taps change only this adapter's list and never the
     * caller's.
     */
    public void setMineSubscribe(List<ChannelInfo> channelInfos) {
        mMineSubscribes = new ArrayList<ChannelInfo>();
        mMineSubscribes.addAll(channelInfos);
    }

    /**
     * Keeps the given list by reference; when it is the list from getMineSubscribe, subscribe
     * changes also add or remove the displayed rows.
     */
    public void initData(List<ChannelInfo> channelInfos) {
        mChannelInfos = channelInfos;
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
        // Ids are plain positions, so they hold only until the displayed list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_channel_2, null);
            holder = new ViewHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.subscribe = (TextView) convertView.findViewById(R.id.tv_subscribe);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChannelInfo info = (ChannelInfo) getItem(position);

        ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper(mContext,
                holder.cover, info.img, 0);
        imageDownloadHelper.run();

        holder.name.setText(info.name);
        holder.summary.setText(info.summary);

        // The button reads cancel for a channel already subscribed and subscribe for any other.
        if(isMineSubscribe(info)){
            holder.subscribe.setText(R.string.cancel);
        }else {
            holder.subscribe.setText(R.string.l_m_subscribe);
        }

        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订阅或取消订阅
                handerSubscribe(info);
            }
        });


        return convertView;
    }

    /**
     * Linear scan comparing channelId with equals, so each stored entry needs a non-null
     * channelId; an empty list gives false.
     */
    private boolean isMineSubscribe(ChannelInfo info){


        for (int i = 0; i < mMineSubscribes.size(); i++) {
            ChannelInfo ci = mMineSubscribes.get(i);
            if (ci.channelId.equals(info.channelId)) {
                return true;
            }
        }

        return false;
    }


    private void handerSubscribe(final ChannelInfo info){
        SetMySubscribRequest request = new SetMySubscribRequest(
                new SetMySubscribRequest.OnSetMySubscribListener() {
                    @Override
                    public void onRequestError(RequestBase request) {
                        RequestErrorHelper.requestErrorhandler(request, true);
                    }

                    @Override
                    public void onSetMySubscrib(SetMySubscribRequest request) {

                        // Operation 0 removes only the first entry with a matching channelId and
                        // stops; operation 1 appends the tapped channel.
                        if(request.reqOpt!=1){
                            for (int i = 0; i < mMineSubscribes.size(); i++) {
                                ChannelInfo ci = mMineSubscribes.get(i);
                                if (ci.channelId.equals(info.channelId)) {
                                    mMineSubscribes.remove(ci);
                                    break;
                                }
                            }

                        }else{
                            mMineSubscribes.add(info);
                        }

                        // Invalidating redraws every visible row, so the labels update, and so
                        // does the row count when the displayed list is the subscribed one.
                        notifyDataSetInvalidated();
                    }
                }
        );

        request.reqUserId = CJApplication.getLoginUserId();
        request.reqChannelId = info.channelId;
        // The operation is chosen from the state at tap time: a subscribed channel sends 0 and any
        // other sends 1. The callback reads this same field to know which local change to make.
        request.reqOpt = 1;
        if(isMineSubscribe(info)){
            request.reqOpt = 0;
        }

        RequestManager.getInstance().sendRequest(request);


    }

    private class ViewHolder {
        ImageView cover;
        TextView name;
        TextView summary;
        TextView subscribe;
    }
}
