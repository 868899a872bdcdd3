/*
 * Builds one news-list row view from a NewsSimpleInfo and picks the row class from the item's
 * layout code. A stored no-image preference overrides that code, so every item is then drawn as a
 * text row. Each branch creates a OneImageNewsItemView or ThreeImageNewsItemView, fills it from
 * the info, and sets the title color from the hasread flag.
 */
package com.raldevan.caijie.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.view.OneImageNewsItemView;
import com.raldevan.caijie.view.ThreeImageNewsItemView;

public class NewsListViewHelper {
	public static View getItemView(Context context, NewsSimpleInfo newsInfo) {
		LinearLayout view = null;
		// The preference is read on every call, so a change applies to rows built afterwards.
		boolean isNoImageMode = Utils.getBooleanPreference(
				"is_no_image_mode", false);

		int layout = newsInfo.layout;
		if (isNoImageMode) {
			layout = NewsSimpleInfo.LAYOUT_TEXT;
		}

		switch (layout) {
		case NewsSimpleInfo.LAYOUT_TEXT:
		{
			OneImageNewsItemView oneItemView = new OneImageNewsItemView(context);
			view = oneItemView;
			// Passing a null image list makes this a text-only row in the same class that is used
			// for single-image items.
			oneItemView.initView(newsInfo.title, null, newsInfo.tag,
					Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
			// A hasread value of 1 marks a read item and gives it the read color; any other value
			// gets the normal color.
			if (newsInfo.hasread == 1) {
				oneItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				oneItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
		}
			break;
		case NewsSimpleInfo.LAYOUT_VIODE:
		{
			OneImageNewsItemView oneItemVideoView = new OneImageNewsItemView(
					context);
			view = oneItemVideoView;
			oneItemVideoView.initVideoView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount, newsInfo.duration);
			if (newsInfo.hasread == 1) {
				// Read video rows use a different color resource from the read rows in the other
				// branches.
				oneItemVideoView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.gray_text_color));
			} else {
				oneItemVideoView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
		}
			break;

		case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
		{
			OneImageNewsItemView oneItemView = new OneImageNewsItemView(context);
			view = oneItemView;
			oneItemView.initView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount);
			if (newsInfo.hasread == 1) {
				oneItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				oneItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
		}
			break;
		case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
		{
			ThreeImageNewsItemView threeItemView = new ThreeImageNewsItemView(
					context);
			view = threeItemView;
			threeItemView.initView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount);
			if (newsInfo.hasread == 1) {
				threeItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				threeItemView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
		}
			break;
		// An unknown layout code leaves view null, so the caller receives null and must handle it.
		default:
			break;
		}

		return view;
	}
}
