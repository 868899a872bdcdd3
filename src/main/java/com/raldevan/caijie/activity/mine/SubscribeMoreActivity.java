/*
 * Shows a two-pane channel browser. The left list holds a made-up "mine" entry, then the user's
 * own channels, then the remaining channels from ChannelTable. The right list shows the channels
 * for whichever left entry is selected. Selecting entry 0 shows the subscription list kept by
 * SubscribeMoreAdapter2; any other entry sends GetTwoLevelChannelListRequest for that channel's
 * id, and the reply replaces the right list. The subscription list comes from
 * GetMySubscribListRequest, whose reply both seeds the adapter's own copy and is displayed, since
 * entry 0 is selected at start.
 */
package com.raldevan.caijie.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetMySubscribListRequest;
import com.raldevan.caijie.request.users.GetTwoLevelChannelListRequest;

import java.util.ArrayList;
import java.util.List;

//订阅更多
@ContentView(R.layout.activity_my_sub_more)
public class SubscribeMoreActivity extends BaseActivity implements
        GetMySubscribListRequest.OnGetMySubscribListListener,
        GetTwoLevelChannelListRequest.OnGetTwoLevelChannelListListener {

    @ViewInject(R.id.lv_channel_1)
    private ListView mLvChannel1;

    @ViewInject(R.id.lv_channel_2)
    private ListView mLvChannel2;

    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;

    @ViewInject(R.id.header_title)
    private TextView mTvTitle;

    @ViewInject(R.id.rl_empty)
    private View mRlEmpty;

    /**
     * Left-pane rows in display order, with the mine entry at index 0, so a left list position
     * maps straight to an index here.
     */
    private List<ChannelInfo> mAllChannelInfo;
    /**
     * The subscription list last handed to the right pane: the request's list after a reply, or
     * the adapter's copy after entry 0 is selected.
     */
    private List<ChannelInfo> mMineSubscribes;

    private SubscribeMoreAdapter1 mAdapter1;
    private SubscribeMoreAdapter2 mAdapter2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.find);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        initData();
    }

    @OnClick(R.id.left_btn)
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Builds the left list, selects entry 0 and asks for subscriptions, then wires the left click
     * handler and creates the right adapter. The handler uses mAdapter2, which is assigned before
     * this method returns, so it is set before any click can be delivered.
     */
    public void initData() {
        ChannelTable table = new ChannelTable();

        mAllChannelInfo = new ArrayList<ChannelInfo>();

        // Channels from getChannels(true) come first, except the two whose names equal the
        // literals below; channels from getChannels(false) are appended after them.
        List<ChannelInfo> myChannelList = table.getChannels(true);
        for (ChannelInfo info : myChannelList) {

            if("最新".equals(info.name) || "推荐".equals(info.name) ){
                continue;
            }
            mAllChannelInfo.add(info);
        }

        mAllChannelInfo.addAll(table.getChannels(false));

        //已订阅的 放在第一位
        ChannelInfo mineInfo = new ChannelInfo();
        mineInfo.name = getString(R.string.mine);
        // Inserting at index 0 shifts every real channel down by one, which is why the click
        // handler treats position 0 as the mine entry and any position above 0 as a real channel.
        mAllChannelInfo.add(0, mineInfo);


        mAdapter1 = new SubscribeMoreAdapter1(SubscribeMoreActivity.this);
        mAdapter1.initData(mAllChannelInfo);
        mLvChannel1.setAdapter(mAdapter1);
        mAdapter1.setSelect(0);

        //查询已订阅接口
        GetMySubscrib();

        mLvChannel1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter1.setSelect(position);

                //我已订阅的
                if (position == 0) {
                    // Reads the adapter's copy rather than the request's list, so subscribe or
                    // cancel taps made in the right pane since the reply are shown.
                    mMineSubscribes = mAdapter2.getMineSubscribe();
                    mAdapter2.initData(mMineSubscribes);
                }
                if (position > 0) {
                    // Position p is mAllChannelInfo entry p; for example, position 1 is the first
                    // kept channel from getChannels(true) when there is one.
                    ChannelInfo info = (ChannelInfo) parent.getItemAtPosition(position);
                    getTwoLevelChannel(info.channelId);
                }
            }
        });

        mAdapter2 = new SubscribeMoreAdapter2(SubscribeMoreActivity.this);
        mLvChannel2.setAdapter(mAdapter2);
        // When the right adapter has zero rows, the empty layout is shown in place of the list.
        mLvChannel2.setEmptyView(mRlEmpty);
    }

    public void GetMySubscrib() {
        GetMySubscribListRequest request = new GetMySubscribListRequest(this);
        request.reqUserId = CJApplication.getLoginUserId();
        sendRequest(request);
    }


    public void getTwoLevelChannel(String channelId) {
        GetTwoLevelChannelListRequest request = new GetTwoLevelChannelListRequest(this);
        request.reqChannelId = channelId;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetMySubscribList(GetMySubscribListRequest request) {
        // The adapter copies this list for its subscribed checks but displays this same object, so
        // the two start equal but are separate lists.
        mMineSubscribes = request.repCatalogList;
        mAdapter2.setMineSubscribe(mMineSubscribes);
        mAdapter2.initData(mMineSubscribes);
    }

    @Override
    public void onGetTwoLevelChannelList(GetTwoLevelChannelListRequest request) {
        mAdapter2.initData(request.repCatalogList);
    }
}
