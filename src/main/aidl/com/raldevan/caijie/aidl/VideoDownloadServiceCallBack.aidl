package com.raldevan.caijie.aidl;

interface VideoDownloadServiceCallBack {
    void onStart(String newsId);
    void onStop(String newsId);
    void onComplete(String newsId, boolean isSuccess);
}
