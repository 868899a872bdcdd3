package com.raldevan.caijie.view.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.raldevan.caijie.R;
import com.slidingmenu.lib.SlidingMenu;

public class DrawerView {
	SlidingMenu localSlidingMenu;
	private final FragmentActivity mActivity;
	private final Fragment mFragment;

	public DrawerView(FragmentActivity activity, Fragment fragment) {
		mActivity = activity;
		mFragment = fragment;
	}

	/**
	 * Builds a left menu over the activity content and shows mFragment in it. The replace must
	 * come after setMenu, which inflates the layout that holds ll_left_root.
	 */
	public SlidingMenu initSlidingMenu() {
		localSlidingMenu = new SlidingMenu(mActivity);
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		localSlidingMenu.setTouchModeAbove(0);
		localSlidingMenu.setFadeDegree(0.35F);
		localSlidingMenu.attachToActivity(mActivity,
				SlidingMenu.SLIDING_CONTENT);
		localSlidingMenu.setMenu(R.layout.left_drawer_view);
		mActivity
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_left_root,
						mFragment).commit();
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
			}

		});
		localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
			}

		});
		return localSlidingMenu;
	}
}
