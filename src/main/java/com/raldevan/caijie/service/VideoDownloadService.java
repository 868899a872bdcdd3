/*
 * Runs video downloads as a bound service: clients use the AIDL binder to start, stop or delete a
 * download by news id and register listeners that hear of start, stop and completion.
 * startDownload reads the news' summary and detail rows, writes a row to the download table and
 * launches a DownloadTask on the thread pool. The task appends the HTTP stream to the local file,
 * and resumes with a Range header when part of the file already exists. mTasks and mNewsIds hold
 * the running downloads by news id. They are changed both by binder calls and by onPostExecute on
 * the main thread.
 */
package com.raldevan.caijie.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.raldevan.caijie.aidl.VideoDownloadServiceBinder;
import com.raldevan.caijie.aidl.VideoDownloadServiceCallBack;
import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.MyDownloadTable;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载服务
 */
public class VideoDownloadService extends Service {

    private VideoDownloadService gService = null;
    /**
     * Ids added by startDownload and removed again by stop, delete or task completion;
     * getDownloadNewsId hands this same list out.
     */
    private List<String> mNewsIds;
    /**
     * A listener's position here is the index addVDServerCallback returns and
     * removeVDServerCallback takes.
     */
    private List<VideoDownloadServiceCallBack> mCallBacks;

    /**
     * Lets stopDownload and deleteDownload reach the task to cancel; onPostExecute drops the entry
     * when the task ends.
     */
    private Map<String, DownloadTask> mTasks;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share this service's lists and tasks.
        return mAidlBinder;
    }

    @Override
    public void onCreate() {
        // The collections are created here, before onBind can hand out the binder, so binder calls
        // never see them null.
        gService = this;
        mNewsIds = new ArrayList<String>();
        mCallBacks = new ArrayList<VideoDownloadServiceCallBack>();
        mTasks = new HashMap<String, VideoDownloadService.DownloadTask>();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service by intent adds nothing; downloads begin only through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * For callers in other processes these methods run on binder threads, while onPostExecute
     * changes the same lists on the main thread.
     */
    VideoDownloadServiceBinder.Stub mAidlBinder = new VideoDownloadServiceBinder.Stub() {


        @Override
        public void startDownload(String inNewsId) throws RemoteException {

            NewsSimpleTable simpleTable = new NewsSimpleTable();
            // Either lookup may return null; the branch below builds a missing summary from the
            // detail row.
            NewsSimpleInfo simpleInfo = simpleTable.getNewsInfo(inNewsId);

            NewsDetailTable detailTable = new NewsDetailTable();
            NewsDetailInfo detailInfo = detailTable.getNewsDetailInfo(inNewsId);

            // News opened outside a channel list has no summary row: its detail row gives one.
            if (simpleInfo == null && detailInfo != null) {
                simpleInfo = new NewsSimpleInfo();
                simpleInfo.newsId = detailInfo.newsId;
                simpleInfo.title = detailInfo.title;
                simpleInfo.imgUrls = new ArrayList<String>();
                // The video cover becomes the only image, and the layout is set to the video
                // layout.
                simpleInfo.imgUrls.add(detailInfo.videoCover);
                simpleInfo.tag = detailInfo.tag;
                simpleInfo.stockId = detailInfo.stockId;
                simpleInfo.time = detailInfo.time;
                simpleInfo.layout = NewsSimpleInfo.LAYOUT_VIODE;
                simpleInfo.duration = detailInfo.videoDuration;
            }

            // Only news that has a detail row gets a table row and a task. Listeners still
            // receive onStart below either way.
            if (simpleInfo != null && detailInfo != null) {
                // A second call with an id that is already running adds the id again, and the put
                // below replaces the older task in mTasks.
                mNewsIds.add(inNewsId);

                MyDownloadTable downloadTable = new MyDownloadTable();
                // The state 1 stored here is the same value doInBackground writes while
                // downloading. onPostExecute writes 0 once a download ends without error and the
                // file length matches the expected size.
                DownloadNewsInfo downloadInfo = DownloadNewsInfo.createFromNewsSimpleInfo(simpleInfo, detailInfo.videoUrl, 1, 0L);
                downloadTable.insert(downloadInfo, true);

                DownloadTask task = new DownloadTask();
                // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing on
                // AsyncTask's default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadInfo);
                mTasks.put(inNewsId, task);
            }

            callBackStart(inNewsId);
        }

        @Override
        public int addVDServerCallback(VideoDownloadServiceCallBack callback)
                throws RemoteException {
            // The new listener goes at the end, so its index is the old size: with two listeners
            // registered, the third gets 2.
            int ret = mCallBacks.size();
            mCallBacks.add(ret, callback);

            return ret;
        }

        @Override
        public void removeVDServerCallback(int index) throws RemoteException {
            // An index at or beyond the size is ignored; a removal shifts every later listener
            // down by one position.
            if (mCallBacks.size() > index) {
                mCallBacks.remove(index);
            }

        }

        @Override
        public void stopDownload(String inNewsId) throws RemoteException {
            DownloadTask task = mTasks.get(inNewsId);
            if (task != null) {
                // isStop ends the copy loop at its next check, and cancel(true) also interrupts
                // the worker thread, so the row keeps state 1 and the partial file stays on disk
                // for a later resume.
                task.isStop = true;
                task.cancel(true);
                mTasks.remove(inNewsId);
                mNewsIds.remove(inNewsId);

                // Only an id with a running task reaches onStop; an unknown id does nothing.
                callBackStop(inNewsId);
            }
        }

        @Override
        public void deleteDownload(String id) throws RemoteException {
            DownloadTask task = mTasks.get(id);
            // Only an id with a running task is cancelled and has its table row deleted; no
            // listener is told of the deletion.
            if (task != null) {
                task.isStop = true;
                task.cancel(true);
                mTasks.remove(id);

                // 删除数据库中保存的相关信息
                MyDownloadTable downloadTable = new MyDownloadTable();
                downloadTable.delete(id);

                mNewsIds.remove(id);
            }
        }

        @Override
        public List<String> getDownloadNewsId() throws RemoteException {
            return mNewsIds;
        }
    };

    /**
     * Calls onStart on each listener in order; a RemoteException from one is printed and the loop
     * goes on to the next.
     */
    public void callBackStart(String id) {
        if (mCallBacks.size() > 0) {
            for (int i = 0; i < mCallBacks.size(); i++) {
                try {
                    mCallBacks.get(i).onStart(id);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same loop as callBackStart, reporting onStop; called only from stopDownload.
     */
    public void callBackStop(String id) {
        if (mCallBacks.size() > 0) {
            for (int i = 0; i < mCallBacks.size(); i++) {
                try {
                    mCallBacks.get(i).onStop(id);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param isSuccess 为false的时候表示该任务没有一次性下载完毕，真对该方法要做两类不同的区别
     */
    public void callBackComplete(String id, boolean isSuccess) {
        // Called on the main thread from onPostExecute only: listeners update their views.
        if (mCallBacks.size() > 0) {
            for (int i = 0; i < mCallBacks.size(); i++) {
                try {
                    mCallBacks.get(i).onComplete(id, isSuccess);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class DownloadTask extends AsyncTask<DownloadNewsInfo, Long, Boolean> {

        public boolean isStop = false;
        private String newsId;
        private DownloadNewsInfo info;
        /**
         * Expected full length: read from the download table when resuming, otherwise taken from
         * the response's Content-Length.
         */
        private long totalFileSize;

        @Override
        protected Boolean doInBackground(DownloadNewsInfo... params) {

            info = params[0];
            newsId = info.newsId;

            try {
                // A malformed videoUrl throws here and the outer handler returns false.
                URL url = new URL(info.videoUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setAllowUserInteraction(true);

                File file = new File(info.filePath);
                // File.length returns 0 for a missing file, so a first attempt and an empty
                // leftover file both take the full-download path.
                long loadedSize = file.length();

                // 已有部分文件时断点续传
                if (loadedSize > 0) {
                    totalFileSize = new MyDownloadTable().getDownloadNews(newsId).fileSize;
                    // Example: with 4096 bytes on disk the header is "bytes=4096-", asking for
                    // everything from offset 4096 on.
                    conn.setRequestProperty("Range", "bytes=" + loadedSize + '-');
                }

                conn.connect();
                InputStream is = conn.getInputStream();

                if (loadedSize <= 0) {
                    // getContentLength returns -1 when the server sends no length; that -1 is
                    // stored too, and no file length can equal it later.
                    totalFileSize = conn.getContentLength();
                    MyDownloadTable downloadTable = new MyDownloadTable();
                    downloadTable.updataInfo(newsId, 1, totalFileSize);
                }

                OutputStream os = null;

                try {
                    // Append mode keeps the bytes from earlier attempts, so resumed data lands
                    // after them.
                    os = new FileOutputStream(file, true);
                    byte[] buff = new byte[1024];
                    int nLen;
                    // read returns -1 at end of stream; the loop also exits once isStop is set,
                    // keeping what was written so far.
                    while ((nLen = is.read(buff)) > 0 && !isStop) {
                        os.write(buff, 0, nLen);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;

                } finally {

                    // Both streams are closed whether copying succeeded or failed; a failed close
                    // leaves the result unchanged.
                    try {
                        if (os != null) {
                            os.close();
                        }

                        if (is != null) {
                            is.close();
                        }

                    } catch (IOException e) {
                        // do nothing
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // AsyncTask skips onPostExecute for cancelled tasks, so stopped or deleted downloads
            // never reach the completion check. An ended task no longer counts as running.
            mTasks.remove(newsId);
            mNewsIds.remove(newsId);
            // Listeners hear of completion before the size check, so isSuccess reports only that
            // copying ended without an exception, not that the file is whole.
            callBackComplete(newsId, result);

            // 查看当前文件是否下载完全
            File file = new File(info.filePath);
            long fileSize = file.length();

            // A download counts as complete only when it ended without error and the on-disk length
            // equals the expected total exactly. Anything else leaves the row in state 1 for a later
            // resume.
            if (result && totalFileSize == fileSize) {
                MyDownloadTable downloadTable = new MyDownloadTable();
                downloadTable.updataInfo(newsId, 0, totalFileSize);

                // 将本地视频地址更新到新闻详情数据库
                NewsDetailTable detailTable = new NewsDetailTable();
                // The detail row's remote video URL is replaced with the local file path.
                detailTable.updataVideoUrl(newsId, info.filePath);
            }

            super.onPostExecute(result);
        }
    }
}
