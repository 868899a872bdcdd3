/*
 * Builds a left-side sliding drawer, attaches it to the given activity and fills its menu
 * container with the supplied fragment. The activity and fragment are fixed at construction, and
 * initSlidingMenu does all the setup and returns the menu so the caller can control it.
 */
package com.raldevan.caijie.view.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.raldevan.caijie.R;
import com.slidingmenu.lib.SlidingMenu;

public class DrawerView {
	SlidingMenu mSlidingMenu;
	private final FragmentActivity mActivity;
	private final Fragment mFragment;

	public DrawerView(FragmentActivity activity, Fragment fragment) {
		mActivity = activity;
		mFragment = fragment;
	}

	public SlidingMenu initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(mActivity);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(0);
		// A fade degree of 0.35 sets how much the menu fades while it slides.
		mSlidingMenu.setFadeDegree(0.35F);
		mSlidingMenu.attachToActivity(mActivity,
				SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.left_drawer_view);
		mActivity
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_left_root,
						mFragment).commit();
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
			}

		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
			}

		});
		return mSlidingMenu;
	}
}
