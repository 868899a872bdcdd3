package com.raldevan.caijie.aidl;

import com.raldevan.caijie.aidl.CacheDetailServiceCallBack;

interface CacheDetailServiceBinder {
    void startDownload(in List<String> channelIds);
    List<String> getChannelIds();
    void removeServerCallback(int callbackId);
    int addServerCallback(CacheDetailServiceCallBack callback);
}
