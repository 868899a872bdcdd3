/*
 * A ScrollView that stops intercepting touch events once it has been scrolled to the very bottom,
 * so its children handle gestures from then on.
 */
package com.raldevan.caijie.view.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CjScrollView extends ScrollView {
	/**
	 * Static, so every instance shares it: each constructor resets it to true, and only reaching
	 * the bottom clears it.
	 */
	public static boolean bTouchEfficent = true;

	public CjScrollView(Context context) {
		super(context);
		bTouchEfficent = true;
	}

	public CjScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bTouchEfficent = true;
	}

	public CjScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bTouchEfficent = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		float contentHeight = this.getChildAt(0).getMeasuredHeight();
		float height = this.getHeight() + t;

		// The bottom is reached when the viewport height plus the offset equals the content
		// height, e.g. 800 + 1200 == 2000.
		if (contentHeight == height) {
			bTouchEfficent = false;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (bTouchEfficent) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return bTouchEfficent;
		}
	}
}
