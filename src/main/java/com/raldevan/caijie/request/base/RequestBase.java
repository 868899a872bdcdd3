/*
 * Carries one request's listener, cancel flag, result fields and optional extra object while
 * RequestManager runs it. doRequest runs on a pool thread, then handleResponse or
 * handleRequestError runs on the main thread.
 */
package com.raldevan.caijie.request.base;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.utils.CacheManager;

public abstract class RequestBase {

    /**
     * RequestManager starts a queued foreground request ahead of older background ones.
     */
    public boolean forgroundRequest;

    protected abstract boolean doRequest(); // do request synchronously

    protected abstract void handleResponse(); // response with this function called in main thread

    public interface OnRequestListener {
        public void onRequestError(RequestBase request );
    }

    public int errorCode = 0;
    public String errorString = "";
    private RequestManager.RequestTask mExecTask;

    OnRequestListener mListener;
    private boolean mForceLoad = false;
    private boolean mCancel = false;
    private Object mExtra;

    public RequestBase(OnRequestListener listener) {
        mListener = listener;
    }

    public void clearRuquestListener() {
        mListener = null;
    }

    public OnRequestListener getRequestListener() {
        return mListener;
    }

    /**
     * The flag is set first so RequestTask.onPreExecute can cancel a task that has not started.
     * Passing false lets a running doRequest finish, but the result callbacks are then skipped.
     */
    public void cancel() {
        mCancel = true;
        if (mExecTask != null) {
            mExecTask.cancel(false);
        }
    }
    public boolean isCancel() {
        return mCancel;
    }

    void setExecTask(RequestManager.RequestTask task) {
        mExecTask = task;
    }

    protected boolean tryGetDataFromCache(CacheManager cacheManager) {
        return false;
    }

    protected void writeToCache(CacheManager cacheManager) {
    }
    
    public static enum CacheLevel {
    	CacheLevelNone,
    	CacheLevelUser,
    	CacheLevelFull
    }
    protected CacheLevel getCacheLevel() {
    	return CacheLevel.CacheLevelFull;
    }

    public void setForceLoad(boolean force) {
        mForceLoad = force;
    }

    public boolean getForceLoad() {
        return mForceLoad;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    /**
     * Fills in a generic message when errorString is null or empty, then notifies the listener;
     * with no listener nothing changes.
     */
    protected void handleRequestError() {
        if (mListener != null) {
            if (errorString == null || errorString.isEmpty()) {
                errorString = CJApplication.getInst().getResources().getString(R.string.message_error_data);
            }
            mListener.onRequestError(this);
        }
    }
}
