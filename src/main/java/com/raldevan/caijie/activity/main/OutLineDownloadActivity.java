/*
 * Lets the user pick which of their channels to download for offline reading, and shows the
 * progress that a cache service reports back. initData loads the channels and marks each one
 * checked through its fixed field (1 for checked, 0 for not). It also puts every id into
 * mSelectChannelIds, and the check boxes and the clear-all/select-all label keep these two in
 * step. Download asks the app's CacheDetailServiceBinder to start on the selected ids. If no
 * binder is held yet, it binds the service first and carries on in onBinder. The activity
 * registers itself as a callback to receive onProgress and onComplete, and removes that callback
 * by its index in onDestroy.
 */
package com.raldevan.caijie.activity.main;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.aidl.CacheDetailServiceBinder;
import com.raldevan.caijie.aidl.CacheDetailServiceCallBack;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.ChannelTable;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_outline)
public class OutLineDownloadActivity extends BaseActivity implements
        CacheDetailServiceCallBack, CJApplication.OnCacheServiceBinderListener {
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;
    @ViewInject(R.id.tv_clear_all)
    private TextView mTvClearAll;
    @ViewInject(R.id.lv_content)
    private ListView mLvContent;
    @ViewInject(R.id.pb_progress)
    private ProgressBar mPbProgress;
    @ViewInject(R.id.view_progress)
    private View mViewProgress;
    @ViewInject(R.id.tv_progress)
    private TextView mTvProgress;
    /**
     * Backs the list; each entry's fixed value is its check state.
     */
    private List<ChannelInfo> mChannelInfos;
    /**
     * Ids of the checked channels. Comparing its size with mChannelInfos decides which label is
     * shown.
     */
    private List<String> mSelectChannelIds;
    private ChannelAdaper mAdapter;
    private CacheDetailServiceBinder mBinder;
    /**
     * Index returned by addServerCallback; onDestroy needs it to unregister.
     */
    private int mCallbackIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.outline_download);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mTvRight.setText(R.string.download);
        mViewProgress.setVisibility(View.GONE);
        mSelectChannelIds = new ArrayList<String>();
        // onBinder fires only on the app's first bind: take a binder the app already holds.
        mBinder = CJApplication.getInst().getCacheDetailServiceBinder(false);
        initData();
    }

    public void initData() {
        ChannelTable channelTable = new ChannelTable();
        mChannelInfos = channelTable.getChannels(true);
        for (int i = 0; i < mChannelInfos.size(); i++) {
            // Every channel starts checked, with its id selected.
            mChannelInfos.get(i).fixed = 1;
            mSelectChannelIds.add(mChannelInfos.get(i).channelId);
        }

        // All channels are selected, so the label offers to clear them all.
        mTvClearAll.setText(new StringBuilder().append(getString(R.string.my_channel)).append("(").append(getString(R.string.click_clear_all)).append(")").toString());
        if (mChannelInfos != null) {
            mAdapter = new ChannelAdaper();
            mLvContent.setAdapter(mAdapter);
        }
    }

    @OnClick (R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick (R.id.tv_clear_all)
    private void onCheckTypeClick(View v) {
        String tvClear = getString(R.string.my_channel);
        // Toggles between selecting none and selecting all. For example, with 5 channels, 5
        // selected become 0, while 3 selected become 5.
        if (mSelectChannelIds != null && mSelectChannelIds.size() == mChannelInfos.size()) {
            mSelectChannelIds.clear();
            for (int i = 0; i < mChannelInfos.size(); i++) {
                mChannelInfos.get(i).fixed = 0;
            }
            tvClear = new StringBuilder().append(getString(R.string.my_channel)).append("(").append(getString(R.string.click_select_all)).append(")").toString();
        } else {
            if (mSelectChannelIds != null) {
                // A fresh list keeps ids that were already selected from being added twice.
                mSelectChannelIds = new ArrayList<String>();
            }
            for (int i = 0; i < mChannelInfos.size(); i++) {
                mChannelInfos.get(i).fixed = 1;
                mSelectChannelIds.add(mChannelInfos.get(i).channelId);
            }
            tvClear = new StringBuilder().append(getString(R.string.my_channel)).append("(").append(getString(R.string.click_clear_all)).append(")").toString();
        }
        mTvClearAll.setText(tvClear);
        // Rows are rebuilt, and getView reads the new fixed values.
        mAdapter.notifyDataSetInvalidated();
    }

    @OnClick (R.id.right_btn)
    private void onDownloadClick(View v) {
        // With nothing selected, only a toast is shown and no download starts.
        if (mSelectChannelIds.size() == 0) {
            Toast.makeText(OutLineDownloadActivity.this, R.string.check_download_channel, Toast.LENGTH_SHORT).show();
            return;
        } else if (mBinder == null) {
            // No binder yet: bind the service, and the download starts in onBinder once binding
            // finishes.
            CJApplication.getInst().bindCacheDetialService(this);
        } else {
            try {
                mCallbackIndex = mBinder.addServerCallback(OutLineDownloadActivity.this);
                mBinder.startDownload(mSelectChannelIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onProgress(String name, int current, int total) throws RemoteException {
        // Shows the label as the download progress text, the channel's name, then "current/total",
        // for example 3/10.
        mViewProgress.setVisibility(View.VISIBLE);
        mPbProgress.setVisibility(View.VISIBLE);
        mPbProgress.setMax(total);
        mPbProgress.setProgress(current);
        String progress = new StringBuilder().append(getString(R.string.download_progress)).append(" ").append(getChannelName(name)).append(current).append("/").append(total).toString();
        mTvProgress.setText(progress);
    }

    @Override
    public void onComplete() throws RemoteException {
        mViewProgress.setVisibility(View.VISIBLE);
        mPbProgress.setVisibility(View.INVISIBLE);
        mTvProgress.setText(R.string.download_complete);
    }


    /**
     * Looks up the display name by id in ChannelTable on each call.
     */
    public String getChannelName(String channelId) {
        ChannelTable channelTable = new ChannelTable();
        ChannelInfo channelInfo = channelTable.getChannelInfo(channelId);
        return channelInfo.name;
    }

    @Override
    public void onBinder() {
        // Called after the bind that onDownloadClick asked for. It registers this activity and
        // starts downloading the current selection.
        mBinder = CJApplication.getInst().getCacheDetailServiceBinder(false);
        if (mBinder != null) {
            try {
                mCallbackIndex = mBinder.addServerCallback(OutLineDownloadActivity.this);
                mBinder.startDownload(mSelectChannelIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The binder is read again, and the callback is removed by the index saved when it was
        // added.
        mBinder = CJApplication.getInst().getCacheDetailServiceBinder(false);
        if (mBinder != null) {
            try {
                mBinder.removeServerCallback(mCallbackIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private class ChannelAdaper extends BaseAdapter {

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
            // Each row is inflated fresh. Its check state is set from fixed before the listener is
            // attached, so restoring the state does not change the selection.
            View view = LayoutInflater.from(OutLineDownloadActivity.this).inflate(R.layout.list_item_outline_download, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_channel);
            final ChannelInfo info = (ChannelInfo) getItem(position);
            checkBox.setText(info.name);
            checkBox.setChecked(info.fixed == 1);
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        info.fixed = 1;
                        mSelectChannelIds.add(info.channelId);
                        // Checking the last unchecked channel brings the label back to clear-all.
                        // For example, with 5 channels, the selection grows from 4 to 5.
                        if (mSelectChannelIds.size() == mChannelInfos.size()) {
                            String tvClear = new StringBuilder().append(getString(R.string.my_channel)).append("(").append(getString(R.string.click_clear_all)).append(")").toString();
                            mTvClearAll.setText(tvClear);
                        }
                    } else {
                        info.fixed = 0;
                        mSelectChannelIds.remove(info.channelId);
                        // Unchecking one channel from a full selection switches the label to
                        // select-all. For example, the selection drops from 5 to 4.
                        if (mSelectChannelIds.size() == mChannelInfos.size() - 1) {
                            String tvClear = new StringBuilder().append(getString(R.string.my_channel)).append("(").append(getString(R.string.click_select_all)).append(")").toString();
                            mTvClearAll.setText(tvClear);
                        }
                    }
                    notifyDataSetInvalidated();
                }
            });
            return view;
        }
    }
}
