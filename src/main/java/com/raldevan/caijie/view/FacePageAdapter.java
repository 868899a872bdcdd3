/*
 * Adapts a fixed list of ready-made views to a ViewPager. A page's view is attached when the pager
 * creates the page and detached when the pager destroys it.
 */
package com.raldevan.caijie.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情页: shows the given views (one GridView per page) in a ViewPager.
 */
public class FacePageAdapter extends PagerAdapter {

	private List<View> mViews;

	public FacePageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so comparing by identity matches a
		// page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view frees it to be attached again later, because a view can have only one
		// parent.
		container.removeView((View) object);
	}
}
