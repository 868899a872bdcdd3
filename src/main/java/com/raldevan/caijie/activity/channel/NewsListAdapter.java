/*
 * Supplies the rows of a channel's news list from a database Cursor, with the layout chosen by the
 * channel type. Common channels put a banner pager at row 0 when banners exist, and NTB channels
 * always reserve row 0 for their header view, even before any cursor arrives. Video channels draw
 * each cursor row as a video item. initData swaps in new banners and a new cursor, closing the
 * cursor it held before. For these three types each row view is built new rather than reusing
 * convertView.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.BannerInfo;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.ListHeaderViewPager;
import com.raldevan.caijie.view.ListNtbHeaderView;
import com.raldevan.caijie.view.VideoNewsItemView;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private List<BannerInfo> mBanerInfos;
	private Cursor mCursor;
	private ChannelInfo mChannelInfo;
	private Context mContext;
	
	public NewsListAdapter(Context context, ChannelInfo channelInfo) {
		mContext = context;
		mChannelInfo = channelInfo;
		mCursor = null;
	}
	
	public void initData(List<BannerInfo> banerInfo, Cursor cursor) {
		// In no-image mode the banner list is not assigned, so the earlier value stays (null on
		// first load) and no banner row appears.
		if(!Utils.getBooleanPreference("is_no_image_mode", false))
			mBanerInfos = banerInfo;
		
		// Closing the previous cursor before replacing it releases its resources, since the
		// adapter keeps only the latest one.
		if(mCursor != null && !mCursor.isClosed()){
			mCursor.close();
		}
		
		mCursor = cursor;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		
		// Before a cursor arrives, only an NTB channel shows a row: its header.
		if(mCursor == null){
			if(mChannelInfo.type == ChannelInfo.NTB_CHANNEL)
				count = 1;
		}else {
			count = mCursor.getCount();
			// channel type 0 may carry a banner header, type 2 always has a header row
			switch (mChannelInfo.type) {
			case ChannelInfo.COMMON_CHANNEL:
				if(mBanerInfos != null && mBanerInfos.size() > 0)
					count ++;
				break;
			
			case ChannelInfo.NTB_CHANNEL:
				count ++;
				break;
			default:
				break;
			}
		}
		
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		NewsSimpleInfo info = null;
		
		// A common channel without banners falls through to default and reads the cursor at
		// position itself. With banners, position 3 maps to cursor row 2, and position 0, the
		// banner, yields null.
		switch (mChannelInfo.type) {
		case ChannelInfo.COMMON_CHANNEL:
			if(mBanerInfos != null && mBanerInfos.size() > 0){
				if(position != 0 && mCursor.moveToPosition(position - 1))
					info = NewsSimpleInfo.createFromCursor(mCursor);
				 break;
			}
		default:
			if(mCursor.moveToPosition(position)) 
				info = NewsSimpleInfo.createFromCursor(mCursor);
			break;
			
		// Row 0 is the NTB header, so it yields null.
		case ChannelInfo.NTB_CHANNEL:
			if(position != 0 && mCursor.moveToPosition(position - 1)) 
				info = NewsSimpleInfo.createFromCursor(mCursor);
			break;
		}
		
		return info;
	}
	
	@Override
	public long getItemId(int position) {
		int id = position;
		
		switch (mChannelInfo.type) {
		case ChannelInfo.COMMON_CHANNEL:
			if(mBanerInfos != null && mBanerInfos.size() > 0){
				id = position - 1;
			 }
			break;
		case ChannelInfo.NTB_CHANNEL:
			id = position -1;
			break;
		default:
			break;
		}
		
		// The id is the cursor row index. It is 0 when there is no cursor or the row can't be
		// reached, such as the header's index of -1.
		return mCursor!= null && mCursor.moveToPosition(id) ? id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (mChannelInfo.type) {
		case ChannelInfo.COMMON_CHANNEL:
		case ChannelInfo.NTB_CHANNEL:
			boolean isTitleView = true;
			switch (mChannelInfo.type) {
			case ChannelInfo.COMMON_CHANNEL:
				// A fresh banner pager is built for row 0 on each call.
				if(mBanerInfos != null && position == 0 && mBanerInfos.size() > 0){
					ListHeaderViewPager headerView = new ListHeaderViewPager(mContext);
					headerView.setBanerInfos(mBanerInfos);
					convertView = headerView;
				}else{
					isTitleView = false;
				}
				break;
				
			case ChannelInfo.NTB_CHANNEL:
				if(position == 0){
					ListNtbHeaderView headerView = new ListNtbHeaderView(mContext);
					convertView =  headerView;
				}else {
					isTitleView = false;
				}
				
				break;
			default:
				break;
			}
			
			if(!isTitleView){
				NewsSimpleInfo newsInfo = (NewsSimpleInfo) getItem(position);
				convertView = NewsListViewHelper.getItemView(mContext, newsInfo);
			}
			
			break;
		case ChannelInfo.VOID_CHANNEL:
			NewsSimpleInfo newsInfo = (NewsSimpleInfo) getItem(position);
			VideoNewsItemView view = new VideoNewsItemView(mContext);
			// Shows the item's first image URL. A hasread value of 1 switches the title to the
			// read text color.
			view.initView(newsInfo.imgUrls.get(0), newsInfo.title, newsInfo.duration);
			if(newsInfo.hasread == 1){
				view.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.isread_text_color));
			}else {
				view.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
			}
			convertView = view;
			break;
		default:
			break;
		}
		return convertView;
	}
}
