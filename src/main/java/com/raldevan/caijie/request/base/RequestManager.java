/*
 * Limits how many requests run at once. sendRequest queues into mRequests, and sendWorkingRequest
 * moves one request into mWorkRequests and runs it as an AsyncTask on the thread pool while fewer
 * than MAX_REQUEST are running. A finished or cancelled task posts to mRemoveRequestHandler, which
 * drops the request from both lists and starts the next queued one. Both lists are guarded by
 * locking the manager.
 */
package com.raldevan.caijie.request.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	
	private List<RequestBase> mRequests = new ArrayList<RequestBase>();
	private List<RequestBase> mWorkRequests = new ArrayList<RequestBase>();
	private static final int MAX_REQUEST = 8;
	
	private static RequestManager gRequestManager = null;
	
	public static synchronized RequestManager getInstance() {
		if (gRequestManager == null) {
			gRequestManager = new RequestManager();
		}
		
		return gRequestManager;
	}
	
	private RequestManager() {
	}

	public void sendRequest(RequestBase request) {
		if (request == null)
		{
			return;
		}
		
		synchronized (this) {
			mRequests.add(request);
		}
		
		sendWorkingRequest();
	}
	
	private void sendWorkingRequest() {
		RequestBase request = null;
		synchronized (this) {
			if (mWorkRequests.size() >= MAX_REQUEST) {
				// Do nothing
				return;
			}
			
			// The oldest request wins unless it is background and a foreground one is waiting. For
			// example, the queue [bgA, bgB, fgC] starts fgC and leaves [bgA, bgB].
			if (mRequests.size() > 0) {
				request = mRequests.get(0);
				if (!request.forgroundRequest) {
					for (int i = 1; i < mRequests.size(); i++) {
						RequestBase r = mRequests.get(i);
						if (r.forgroundRequest) {
							request = r;
							break;
						}
					}
				}
				
				// Remove the request task
				mRequests.remove(request);
				
				mWorkRequests.add(request);
			}
			
			if (request == null) {
				return;
			}
		}
		
		// Started outside the lock. Each call starts at most one request, and each removal calls
		// back here to fill the freed slot.
		RequestTask task = new RequestTask(request);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Matches listeners by identity. A matched queued request stays in mRequests until it is
	 * started; then onPreExecute sees its flag and the cancelled task removes it.
	 */
	public void removeHandler(RequestBase.OnRequestListener handler) {
		synchronized (this) {
			int i;
			for (i = 0; i < mRequests.size(); i++) {
				RequestBase request = mRequests.get(i);
				RequestBase.OnRequestListener h = request.getRequestListener();
				if (h == handler) {
					request.cancel();
					request.clearRuquestListener();
				}
			}

			for (i = 0; i < mWorkRequests.size(); i++) {
				RequestBase request = mWorkRequests.get(i);
				RequestBase.OnRequestListener h = request.getRequestListener();
				if (h == handler) {
					request.cancel();
					request.clearRuquestListener();
				}
			}
		}
	}

	private void removeRequest(RequestBase request) {
		synchronized (this) {
			mRequests.remove(request);
			mWorkRequests.remove(request);
		}
		sendWorkingRequest();
	}

	class RequestTask extends AsyncTask<RequestBase, String, Boolean> {
		private RequestBase mRequest = null;
		
		public RequestTask(RequestBase request) {
			mRequest = request;
		}
		
		protected void onPreExecute() {
			mRequest.setExecTask(this);
			
			if (mRequest.isCancel()) {
				this.cancel(false);
			}
		}
		
		@Override
		protected Boolean doInBackground(RequestBase... params) {
			return mRequest.doRequest();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			// A cancelled task still frees its slot through the same removal message.
			Message msg = new Message();
			msg.what = 1;	// Remove the request task
			msg.obj = mRequest;
			mRemoveRequestHandler.sendMessage(msg);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (!mRequest.isCancel()) {
				if (result) {
					mRequest.handleResponse();
				} else {
					// Handle the error
					mRequest.handleRequestError();
				}
				
				Message msg = new Message();
				msg.what = 1;	// Remove the request task
				msg.obj = mRequest;
				mRemoveRequestHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Bound to the Looper of the thread that first builds the manager, so removals and the next
	 * sendWorkingRequest run there; msg.what is not checked.
	 */
	private Handler mRemoveRequestHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			RequestBase request = (RequestBase) msg.obj;
			removeRequest(request);
			return true;
		}
	});
}
