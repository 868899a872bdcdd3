package com.raldevan.caijie.aidl;

interface CacheDetailServiceCallBack {
    void onProgress(String channelId, int progress, int totalCount);
    void onComplete();
}
