/*
 * Shows the downloaded videos stored in MyDownloadTable and lets the user open finished ones or
 * pause and resume unfinished ones through the video download service binder. On creation, and
 * again when the application reports a binder through onBinder, it reads the ids of running
 * downloads, registers the adapter's callback for live service events, and reloads the list with
 * those ids. The id returned by registration is kept so onDestroy can unregister the callback. The
 * right header button toggles the adapter's edit mode and is blank when the list is empty.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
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
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.aidl.VideoDownloadServiceBinder;
import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.database.MyDownloadTable;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_download)
public class MyDownloadActivity extends BaseActivity implements CJApplication.OnVDServiceBinderListener
{
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.lv_content)
    private ListView mLvContent;
    @ViewInject(R.id.rl_empty)
    private View mRlEmpty;

    private MyDownloadListAdapter mAdapter;
    /**
     * Edit-mode flag, flipped by onEditClick and pushed into the adapter.
     */
    private boolean mIsModify = false;
    /**
     * Id returned by addVDServerCallback; removeVDServerCallback needs it in onDestroy.
     */
    private int mCallbackId;
    /**
     * Ids the service reports as downloading. It starts empty so initData works even when no
     * binder is available yet.
     */
    private List<String> mRunningNewsIds;
    private VideoDownloadServiceBinder mBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.my_download);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        mRunningNewsIds = new ArrayList<>();

        mAdapter = new MyDownloadListAdapter(this);
        mLvContent.setAdapter(mAdapter);
        // The adapter needs the list view to restore the scroll position after a row is deleted.
        mAdapter.setListView(mLvContent);

        mLvContent.setEmptyView(mRlEmpty);

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyDownloadActivity.this, VideoDetailActivity.class);
                DownloadNewsInfo info = (DownloadNewsInfo) parent.getItemAtPosition(position);
                // State 0 is what the adapter sets when a download completes successfully, so a
                // finished item opens the detail page and any other state toggles its download.
                if (info.state == 0)
                {
                    intent.putExtra("news_id", info.newsId);
                    startActivity(intent);
                }else
                {
                    if (mBinder != null)
                    {
                        try {
                            // Whether to stop or start is decided from mRunningNewsIds as it was
                            // read when the binder was last obtained.
                            if (mRunningNewsIds.contains(info.newsId))
                            {
                                mBinder.stopDownload(info.newsId);
                            }else
                            {
                                mBinder.startDownload(info.newsId);
                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // When no binder is available yet, the list still loads with no running ids and no
        // callback; onBinder repeats these steps later.
        mBinder = CJApplication.getInst().getVDServiceBinder(this);
        if (mBinder != null) {
            try {
                mRunningNewsIds = mBinder.getDownloadNewsId();
                // Registering the adapter's callback lets service events update the row views
                // directly.
                mCallbackId = mBinder.addVDServerCallback(mAdapter.mCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        initData();
    }

    @OnClick({
            R.id.left_btn
    })
    public void onBackClick(View view)
    {
        finish();
    }

    @OnClick({R.id.right_btn})
    private void onEditClick(View view)
    {
        mIsModify = !mIsModify;
        mAdapter.setIsModify(mIsModify);
        if (mIsModify)
        {
            mTvRight.setText(R.string.complete);
        }else
        {
            mTvRight.setText(R.string.edit);
        }
    }
    
    /**
     * Reloads all downloads from the table on every call and passes the current running ids with
     * them. The edit button text is cleared when there is nothing to edit.
     */
    public void initData()
    {
        MyDownloadTable table = new MyDownloadTable();
        mAdapter.initData(table.getDownloadNewsList(),mRunningNewsIds);
        if (mAdapter.getCount() > 0)
        {
            mTvRight.setText(R.string.edit);
        }else
        {
            mTvRight.setText("");
        }
    }

    @Override
    public void onBinder() {
        mBinder = CJApplication.getInst().getVDServiceBinder(this);
        if (mBinder != null) {
            try {
                mRunningNewsIds = mBinder.getDownloadNewsId();
                mCallbackId = mBinder.addVDServerCallback(mAdapter.mCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        initData();
    }

    @Override
    protected void onDestroy() {

        // The binder is fetched again rather than read from the field, and the callback is removed
        // before the activity is destroyed so the service stops calling into this adapter.
        mBinder = CJApplication.getInst().getVDServiceBinder(this);
        if (mBinder != null) {
            try {
                mBinder.removeVDServerCallback(mCallbackId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }
}
