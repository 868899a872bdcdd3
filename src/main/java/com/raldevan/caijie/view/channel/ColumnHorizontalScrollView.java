package com.raldevan.caijie.view.channel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 频道栏: the horizontally scrolling channel tabs. The left shade shows while tabs are hidden to
 * the left, the right shade while tabs are hidden to the right; both go when all tabs fit.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mLeftShade;
	private ImageView mRightShade;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The shades follow the measured widths of the tab content and of this view, so the activity,
	 * screen width, more button and parent layout need no further use here.
	 */
	public void setParam(Activity activity, int screenWidth, View content,
			ImageView leftShade, ImageView rightShade, View moreButton,
			View parentLayout) {
		mContent = content;
		mLeftShade = leftShade;
		mRightShade = rightShade;
		updateShade(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade(getScrollX());
	}

	private void updateShade(int scrollX) {
		if (mContent == null) {
			return;
		}
		int maxScroll = mContent.getWidth()
				- (getWidth() - getPaddingLeft() - getPaddingRight());
		if (maxScroll <= 0) {
			mLeftShade.setVisibility(View.INVISIBLE);
			mRightShade.setVisibility(View.INVISIBLE);
			return;
		}
		mLeftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		mRightShade.setVisibility(scrollX < maxScroll ? View.VISIBLE : View.INVISIBLE);
	}
}
