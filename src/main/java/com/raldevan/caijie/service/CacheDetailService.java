/*
 * Bound service that downloads and stores news details one channel at a time: a client binds,
 * registers callbacks and calls startDownload, and startGetDetailInfo then sends one detail
 * request per pending item of the current channel. Each reply or error raises mCompleteCount and
 * reports progress; when it equals the channel's item count the next channel starts, and past the
 * last channel every callback gets onComplete and the service stops itself.
 */
package com.raldevan.caijie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raldevan.caijie.aidl.CacheDetailServiceBinder;
import com.raldevan.caijie.aidl.CacheDetailServiceCallBack;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class CacheDetailService extends Service implements
        GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener {

    private CacheDetailService gService = null;

    private int mCompleteCount = 0;

    private List<NewsSimpleInfo> simpleNews;
    private List<String> mChannelIds;
    private List<CacheDetailServiceCallBack> mCallBacks;
    private int mNowChannelIndex;

    @Override
    public IBinder onBind(Intent intent) {
        return mAidlBinder;
    }

    CacheDetailServiceBinder.Stub mAidlBinder = new CacheDetailServiceBinder.Stub() {

        @Override
        public void startDownload(List<String> channelIds)
                throws RemoteException {
            // The list is copied, so later changes to the caller's list do not affect the run;
            // starting from index 0 resets the channel position.
            mChannelIds = new ArrayList<String>(channelIds);
            startGetDetailInfo(0);
        }

        @Override
        public List<String> getChannelIds() throws RemoteException {
            return mChannelIds;
        }

        @Override
        public void removeServerCallback(int callbackId)
                throws RemoteException {
            // Callback ids are list positions, so removing one moves every later callback down a
            // slot.
            if (mCallBacks.size() > callbackId) {
                mCallBacks.remove(callbackId);
            }
        }

        @Override
        public int addServerCallback(CacheDetailServiceCallBack callback)
                throws RemoteException {
            int size = mCallBacks.size();
            mCallBacks.add(size, callback);
            return size;
        }
    };

    @Override
    public void onCreate() {
        gService = this;
        mChannelIds = new ArrayList<String>();
        mCallBacks = new ArrayList<CacheDetailServiceCallBack>();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Example: channels [A, B], A with no pending items and B with three: start(0) skips A,
     * start(1) reports (B, 0, 3) and sends three requests, the third reply reports (B, 3, 3),
     * which calls start(2), and that index is past the end, so onComplete fires and the service
     * stops.
     */
    public void startGetDetailInfo(int i) {
        if (i > mChannelIds.size() - 1) {
            callBackComplete();
            stopSelf();
            return;
        }
        NewsSimpleTable table = new NewsSimpleTable();
        mNowChannelIndex = i;
        simpleNews = table
                .queryAllToDownloadDetail(mChannelIds.get(mNowChannelIndex));
        // Empty channels are skipped by recursion, one stack frame per skipped channel.
        if (simpleNews.size() == 0) {
            startGetDetailInfo(++mNowChannelIndex);
        } else {
            // The count is reset before progress 0 is reported; with a non-empty list, 0 never
            // equals the total, so this call does not advance the channel.
            mCompleteCount = 0;
            callBackProgress(mChannelIds.get(mNowChannelIndex), mCompleteCount,
                    simpleNews.size());
            for (int j = 0; j < simpleNews.size(); j++) {
                GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(
                        this);
                request.reqNewsId = simpleNews.get(j).newsId;
                RequestManager.getInstance().sendRequest(request);
            }
        }
    }

    public void callBackProgress(String channelId, int progress,
            int totalCount) {
        if (mCallBacks.size() > 0) {
            for (int i = 0; i < mCallBacks.size(); i++) {
                try {
                    mCallBacks.get(i).onProgress(channelId, progress,
                            totalCount);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // channel finished, move on to the next one
        if (progress == totalCount) {
            startGetDetailInfo(++mNowChannelIndex);
        }
    }

    public void callBackComplete() {

        if (mCallBacks.size() > 0) {
            for (int i = 0; i < mCallBacks.size(); i++) {
                try {
                    mCallBacks.get(i).onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        RequestErrorHelper.requestErrorhandler(request, false);
        callBackProgress(mChannelIds.get(mNowChannelIndex), ++mCompleteCount,
                simpleNews.size());
    }

    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
        // Keeps the index inside the list so the get below does not throw when the index was moved
        // past the last channel.
        if (mNowChannelIndex >= mChannelIds.size()) {
            mNowChannelIndex = mChannelIds.size() - 1;
        }
        callBackProgress(mChannelIds.get(mNowChannelIndex), ++mCompleteCount,
                simpleNews.size());
        // The detail is stored after progress is reported, so a reply that finishes a channel
        // starts the next channel's requests before this row is inserted.
        NewsDetailTable table = new NewsDetailTable();
        table.insert(request.repDetailInfo);
    }

}
