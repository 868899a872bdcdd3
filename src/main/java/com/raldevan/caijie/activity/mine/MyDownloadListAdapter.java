/*
 * Backs the download list with one DownloadNewsItemView per news id, kept in mViewMap and reused
 * in place of recycled convertViews, so service callbacks can find a row's view by id and update
 * it. The activity registers mCallBack with the download service; its start, stop and complete
 * events toggle a row's running state or mark it finished. In edit mode each row's delete button
 * removes the download from the table, the disk and the service, and drops it from the list.
 * initData replaces the list and running ids and clears the view map, so views are built again.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.aidl.VideoDownloadServiceBinder;
import com.raldevan.caijie.aidl.VideoDownloadServiceCallBack;
import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.database.MyDownloadTable;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.DownloadNewsItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadListAdapter extends BaseAdapter {

    /**
     * Set by the activity; used to keep the scroll position after a delete.
     */
    private ListView mListView;
    private boolean mIsModify = false;

    /**
     * Deletes the row's item from the table, its video file and the service, then removes the first
     * matching entry from the list.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row's info and is set again on every bind in getView.
            DownloadNewsInfo info = (DownloadNewsInfo) v.getTag();
            MyDownloadTable table = new MyDownloadTable();
            table.delete(info.newsId);
            new File(info.filePath).delete();
            // the cached detail plays and downloads from the server's address again
            new NewsDetailTable().updataVideoUrl(info.newsId, info.videoUrl);

            // When no binder is available, the service is not told, but the table row, the file
            // and the list entry are still removed.
            VideoDownloadServiceBinder binder = CJApplication.getInst().getVDServiceBinder(null);
            if (binder != null) {
                try {
                    binder.deleteDownload(info.newsId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Only the first entry with a matching id is removed.
            for (int i = 0; i < mNewsInfos.size(); i++) {
                if (mNewsInfos.get(i).newsId.equals(info.newsId)) {
                    mNewsInfos.remove(i);
                    break;
                }
            }

            // The first visible position is read before the refresh and restored after it, so the
            // list keeps its place instead of moving.
            int index = mListView.getFirstVisiblePosition();
            notifyDataSetChanged();
            mListView.setSelection(index);
        }
    };

    /**
     * Public so the activity can register it with the service. Events arrive by news id and only
     * reach views already built into mViewMap.
     */
    public final VideoDownloadServiceCallBack mCallBack = new VideoDownloadServiceCallBack() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStop(String newsId) throws RemoteException {

            // No view means the row has not been built since the last initData, so the event
            // changes nothing on screen.
            DownloadNewsItemView view = mViewMap.get(newsId);
            if (view != null) {
                view.setIsRunning(false);
            }

        }

        @Override
        public void onStart(String newsId) throws RemoteException {

            DownloadNewsItemView view = mViewMap.get(newsId);
            if (view != null) {
                view.setIsRunning(true);
            }

        }

        @Override
        public void onComplete(String newsId, boolean isSuccess) throws RemoteException {
            DownloadNewsItemView view = mViewMap.get(newsId);
            // A failed download stays unfinished and shows as paused, so a tap starts it again.
            if (!isSuccess) {
                if (view != null) {
                    view.mPbProgress.setVisibility(View.VISIBLE);
                    view.setIsRunning(false);
                }
                return;
            }

            // Every entry with this id is marked finished (state 0), so a later tap in the
            // activity opens the video instead of toggling the download.
            for (int i = 0; i < mNewsInfos.size(); i++) {
                if (mNewsInfos.get(i).newsId.equals(newsId)) {
                    mNewsInfos.get(i).state = 0;
                }
            }

            if (view != null) {
                view.setComplete();
            }
        }
    };

    private Context mContext;
    private List<DownloadNewsInfo> mNewsInfos;
    private List<String> mRunningNewsIds;
    /**
     * Maps each news id to its single row view; cleared by initData.
     */
    private final Map<String, DownloadNewsItemView> mViewMap;

    public MyDownloadListAdapter(Context context) {
        mContext = context;
        mNewsInfos = new ArrayList<>();
        mRunningNewsIds = new ArrayList<>();
        mViewMap = new HashMap<>();
    }

    /**
     * Both lists are kept by reference, not copied.
     */
    public void initData(List<DownloadNewsInfo> newsInfos, List<String> runningNewsIds) {
        mNewsInfos = newsInfos;
        mRunningNewsIds = runningNewsIds;
        mViewMap.clear();
        notifyDataSetChanged();
    }

    public void setIsModify(boolean isModify) {
        mIsModify = isModify;
        // Views are redrawn, and getView pushes the new flag into each one through setIsModify.
        notifyDataSetInvalidated();
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, DownloadNewsItemView> getViewMap() {
        return mViewMap;
    }

    @Override
    public int getCount() {
        return mNewsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadNewsInfo newsInfo = mNewsInfos.get(position);
        // 0 = layout without image, 1 = layout with a single image
        if (Utils.getBooleanPreference("is_no_image_mode", false)) {
            newsInfo.layout = DownloadNewsInfo.LAYOUT_TEXT;
        } else {
            newsInfo.layout = DownloadNewsInfo.LAYOUT_ONE_PICTURE;
        }
        DownloadNewsItemView view;
        // convertView is ignored. Each news id gets one view, created once with its running state
        // taken from mRunningNewsIds and reused on every later bind.
        if (mViewMap.containsKey(newsInfo.newsId)) {
            view = mViewMap.get(newsInfo.newsId);
        } else {
            view = new DownloadNewsItemView(mContext);
            view.initVideoView(newsInfo, mRunningNewsIds.contains(newsInfo.newsId));
        }

        // Edit mode, listener and tag are applied again on every bind, because a reused view may
        // predate the last setIsModify call or list change.
        view.setIsModify(mIsModify);
        view.mIbDelete.setOnClickListener(mClickListener);
        view.mIbDelete.setTag(newsInfo);

        if (!mViewMap.containsKey(newsInfo.newsId)) {
            mViewMap.put(newsInfo.newsId, view);
        }

        return view;
    }
}
