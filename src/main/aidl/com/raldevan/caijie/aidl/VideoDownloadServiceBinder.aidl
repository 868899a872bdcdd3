package com.raldevan.caijie.aidl;

import com.raldevan.caijie.aidl.VideoDownloadServiceCallBack;

interface VideoDownloadServiceBinder {
    void startDownload(String newsId);
    void stopDownload(String newsId);
    void deleteDownload(String newsId);
    List<String> getDownloadNewsId();
    int addVDServerCallback(VideoDownloadServiceCallBack callback);
    void removeVDServerCallback(int index);
}
