/*
 * Lists the user's favourite news items and lets each row's delete button drop a favourite.
 * getView builds a one-image or three-image row per item and tags its delete button with that
 * item. The shared click listener reads the tag and sends a ChangeFavouriteRequest whose listener
 * is this adapter. When the reply arrives, onChangeFavourite removes the matching item and
 * refreshes while keeping the scroll position, which needs the ListView given through setListView.
 * setIsModify toggles the delete mode passed to every row.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.users.ChangeFavouriteRequest;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.OneImageNewsItemView;
import com.raldevan.caijie.view.ThreeImageNewsItemView;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteListAdapter extends BaseAdapter implements
		ChangeFavouriteRequest.OnChangeFavouriteListener {

	private Context mContext;
	/**
	 * Replaced wholesale by initData and shrunk by onChangeFavourite; getCount, getItem and
	 * getView all index into it.
	 */
	private List<NewsSimpleInfo> mNewsInfos;
	private ListView mListView;
	/**
	 * Passed to each row's setIsModify when the row is built, so a change only shows once rows are
	 * rebuilt.
	 */
	private boolean mIsModify = false;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the NewsSimpleInfo that getView set on this same delete button, so the
			// request carries the row's own newsId.
			NewsSimpleInfo newsinfo = (NewsSimpleInfo) v.getTag();
			ChangeFavouriteRequest request = new ChangeFavouriteRequest(
					MyFavouriteListAdapter.this);
			request.reqNewsId = newsinfo.newsId;
			request.reqUserId = CJApplication.getLoginUserId();
			request.reqOpt = 0;
			// The reply goes to onChangeFavourite on success or to onRequestError on failure; the
			// row stays in the list until then.
			RequestManager.getInstance().sendRequest(request);
		}
	};

	public MyFavouriteListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	public void initData(List<NewsSimpleInfo> newsinfos) {
		// The caller's list object itself is kept, so the removals in onChangeFavourite also
		// change that list.
		mNewsInfos = newsinfos;
		notifyDataSetChanged();
	}

	public void setIsModify(boolean ismodify) {
		mIsModify = ismodify;
		// Invalidated rather than just changed, so every visible row is rebuilt and picks up the
		// new mode.
		notifyDataSetInvalidated();
	}
	
	public void setListView(ListView listview){
		mListView = listview;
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
		// The position doubles as the id, so ids shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewsSimpleInfo newsinfo = mNewsInfos.get(position);
		// In no-image mode the row is drawn as layout 0, a one-image row with no image URLs; the
		// item keeps its own layout.
		boolean isnoimage = Utils.getBooleanPreference(
				"is_no_image_mode", false);
		int layout = newsinfo.layout;
		if (isnoimage) {
			layout = NewsSimpleInfo.LAYOUT_TEXT;
		}

		OneImageNewsItemView oneitem = null;
		ThreeImageNewsItemView threeitem = null;

		// A new row view is built on every call and convertView is never reused. For a layout
		// other than 0 to 3, the convertView passed in is returned as is.
		switch (layout) {
		case NewsSimpleInfo.LAYOUT_TEXT:
			oneitem = new OneImageNewsItemView(mContext);
			oneitem.initView(newsinfo.title, null, newsinfo.tag,
					Utils.getNewsDate(newsinfo.time), newsinfo.commentCount);
			oneitem.setIsModify(mIsModify);
			oneitem.mIbDelete.setOnClickListener(mClickListener);
			oneitem.mIbDelete.setTag(newsinfo);
			convertView = oneitem;
			break;

		case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
			oneitem = new OneImageNewsItemView(mContext);
			oneitem.initView(newsinfo.title, newsinfo.imgUrls, newsinfo.tag,
					Utils.getNewsDate(newsinfo.time), newsinfo.commentCount);
			oneitem.setIsModify(mIsModify);
			oneitem.mIbDelete.setOnClickListener(mClickListener);
			oneitem.mIbDelete.setTag(newsinfo);
			convertView = oneitem;
			break;
		case NewsSimpleInfo.LAYOUT_VIODE:
			oneitem = new OneImageNewsItemView(mContext);
			oneitem.initVideoView(newsinfo.title, newsinfo.imgUrls, newsinfo.tag,
					Utils.getNewsDate(newsinfo.time), newsinfo.commentCount, newsinfo.duration);
			oneitem.setIsModify(mIsModify);
			oneitem.mIbDelete.setOnClickListener(mClickListener);
			oneitem.mIbDelete.setTag(newsinfo);
			convertView = oneitem;
			break;
		// Three-image rows use their own view class; the other cases share OneImageNewsItemView
		// and differ only in the images or the video duration passed.
		case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
			threeitem = new ThreeImageNewsItemView(mContext);
			threeitem.initView(newsinfo.title, newsinfo.imgUrls, newsinfo.tag,
					Utils.getNewsDate(newsinfo.time), newsinfo.commentCount);
			threeitem.setIsModify(mIsModify);
			threeitem.mIbDelete.setOnClickListener(mClickListener);
			threeitem.mIbDelete.setTag(newsinfo);
			convertView = threeitem;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {

		// Only the first item whose newsId equals the request's id is removed; if none matches,
		// for example because the list was replaced meanwhile, the list is left as is.
		for (int i = 0; i < mNewsInfos.size(); i++) {
			if (mNewsInfos.get(i).newsId.equals(request.reqNewsId)) {
				mNewsInfos.remove(i);
				break;
			}
		}

		// The first visible position is read before the refresh and set again after it, so
		// deleting a row does not jump the list back to the top; mListView must have been set by
		// setListView before any reply arrives.
		int index = mListView.getFirstVisiblePosition();

		notifyDataSetChanged();
		mListView.setSelection(index);
	
	}

}
