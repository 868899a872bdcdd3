/*
 * Lets the user edit two channel lists loaded from ChannelTable: the channels shown as mine and
 * all the others. Both lists are changed only in memory, by moveUp, removeChannel and taps on the
 * other list, and refreshLists redraws both after each change. Every exit goes through
 * finishWithResult: the back button, system back and a tap on one of my channels. It compares my
 * ids with the snapshot taken at start and writes to the table only when they differ.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.ChannelTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理
 *
 * My channels can be opened (tap the row), moved up or removed (a fixed channel cannot be
 * removed); a tap on another channel adds it to the end of mine. On leaving, a changed list is
 * written to ChannelTable (is_mine and order_id) and the result 100 carries "channel_list_modify"
 * and, when a channel was picked, its index in the new list as "channel_index".
 */
@ContentView(R.layout.activity_modify_channel)
public class ModifyChannelActivity extends BaseActivity {

    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.lv_my_channel)
    private ListView mLvMyChannel;
    @ViewInject(R.id.lv_other_channel)
    private ListView mLvOtherChannel;

    /**
     * My channels in shown order. A channel's index here becomes its order_id when saved, and its
     * channel_index when it is picked.
     */
    private List<ChannelInfo> mMyChannels;
    /**
     * Channels not in my list. A removed channel goes to the end of this list.
     */
    private List<ChannelInfo> mOtherChannels;
    /** My channel ids in their order when the page opened, to tell whether the list changed. */
    private List<String> mOldChannelIds;

    private MyChannelAdapter mMyAdapter;
    private OtherChannelAdapter mOtherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.main_channel_manage);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        ChannelTable channelTable = new ChannelTable();
        mMyChannels = channelTable.getChannels(true);
        mOtherChannels = channelTable.getChannels(false);
        // Taken before any edit. getChannelIds builds a new list, so later edits to mMyChannels
        // leave this snapshot unchanged.
        mOldChannelIds = getChannelIds(mMyChannels);

        mMyAdapter = new MyChannelAdapter();
        mLvMyChannel.setAdapter(mMyAdapter);
        mOtherAdapter = new OtherChannelAdapter();
        mLvOtherChannel.setAdapter(mOtherAdapter);

        // No header views are added to this list, so position is the index in mMyChannels.
        mLvMyChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开选中的频道
                finishWithResult(position);
            }
        });
        mLvOtherChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 添加到我的频道末尾
                ChannelInfo info = mOtherChannels.remove(position);
                mMyChannels.add(info);
                refreshLists();
            }
        });
    }

    @OnClick(R.id.left_btn)
    public void onBackClick(View v) {
        // -1 means no channel was picked, so channel_index is left out of the result.
        finishWithResult(-1);
    }

    @Override
    public void onBackPressed() {
        // System back also goes through finishWithResult instead of the default handling, so edits
        // are saved and the result is set.
        finishWithResult(-1);
    }

    /**
     * Moves the item up by removing it and inserting it one place earlier. For example, [A,B,C] at
     * position 2 becomes [A,C,B]. Position 0 is ignored.
     */
    private void moveUp(int position) {
        if (position > 0) {
            ChannelInfo info = mMyChannels.remove(position);
            mMyChannels.add(position - 1, info);
            refreshLists();
        }
    }

    private void removeChannel(int position) {
        // A channel with fixed == 1 stays in my list; its remove button is hidden too.
        if (mMyChannels.get(position).fixed != 1) {
            ChannelInfo info = mMyChannels.remove(position);
            mOtherChannels.add(info);
            refreshLists();
        }
    }

    /**
     * Both adapters are told, because moving a channel changes the counts of both lists.
     */
    private void refreshLists() {
        mMyAdapter.notifyDataSetChanged();
        mOtherAdapter.notifyDataSetChanged();
    }

    /**
     * @param index the picked channel's index in my new list, or -1 when none was picked
     */
    private void finishWithResult(int index) {
        // Ids are compared in order, so a reorder alone counts as a change: [A,B] against [B,A]
        // differs. Removing a channel and adding it back at the same place compares equal, and
        // nothing is saved.
        boolean isModify = !getChannelIds(mMyChannels).equals(mOldChannelIds);
        if (isModify) {
            saveChannels();
        }

        Intent data = new Intent();
        if (index >= 0) {
            data.putExtra("channel_index", index);
        }
        data.putExtra("channel_list_modify", isModify);
        setResult(100, data);
        finish();
    }

    /** Both lists keep their shown order in order_id. */
    private void saveChannels() {
        ChannelTable channelTable = new ChannelTable();
        // order_id restarts at 0 in each list, and each channel gets its own update call.
        for (int i = 0; i < mMyChannels.size(); i++) {
            ChannelInfo info = mMyChannels.get(i);
            info.isMine = 1;
            info.orderId = i;
            channelTable.update(info);
        }
        for (int i = 0; i < mOtherChannels.size(); i++) {
            ChannelInfo info = mOtherChannels.get(i);
            info.isMine = 0;
            info.orderId = i;
            channelTable.update(info);
        }
    }

    private static List<String> getChannelIds(List<ChannelInfo> channels) {
        List<String> ids = new ArrayList<String>();
        for (ChannelInfo info : channels) {
            ids.add(info.channelId);
        }
        return ids;
    }

    private class MyChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMyChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ModifyChannelActivity.this).inflate(
                        R.layout.list_item_modify_channel_mine, parent, false);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvUp = (TextView) convertView.findViewById(R.id.tv_channel_up);
            TextView tvRemove = (TextView) convertView.findViewById(R.id.tv_channel_remove);

            ChannelInfo info = mMyChannels.get(position);
            tvName.setText(info.name);
            // The first row has no up button. INVISIBLE keeps the button's space, so rows stay
            // aligned.
            tvUp.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            tvRemove.setVisibility(info.fixed == 1 ? View.INVISIBLE : View.VISIBLE);
            // Set on every bind, because a recycled row would otherwise act on its old position.
            tvUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveUp(position);
                }
            });
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeChannel(position);
                }
            });
            return convertView;
        }
    }

    private class OtherChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOtherChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mOtherChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ModifyChannelActivity.this).inflate(
                        R.layout.list_item_modify_channel_other, parent, false);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(mOtherChannels.get(position).name);
            return convertView;
        }
    }
}
