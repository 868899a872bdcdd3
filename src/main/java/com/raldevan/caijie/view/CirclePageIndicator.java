/*
 * Draws one dot per page of a ViewPager and relays the pager's page events. setViewPager registers
 * this view as the pager's listener and reads the starting page. onPageSelected then moves the
 * highlight, redraws and hands the event on to the listener stored by setOnPageChangeListener.
 * Measuring and drawing use one spacing rule: each dot is 2r wide with a gap of r, so dot centres
 * sit 3r apart.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点: one dot per page of the ViewPager, the current one filled. It listens to the pager
 * itself and passes every page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int COLOR_PAGE = 0xFFBBBBBB;
	private static final int COLOR_CURRENT = 0xFFE53935;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3dp radius converted to pixels, so the dots keep their physical size on screens of any
		// density.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(COLOR_PAGE);
		mPaintCurrent.setColor(COLOR_CURRENT);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already set on the pager, so code that wants page events
		// registers through setOnPageChangeListener on this view instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// A new layout is needed because the measured width depends on the adapter's page count.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		// With no pager or no adapter the count is zero, so measuring gives only padding plus one
		// pixel and onDraw draws nothing.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example with r = 6px and 5 pages: 5*12 + 4*6 = 84, plus 1 for the float-to-int
		// truncation, giving 85 plus padding. Math.max stops zero pages from subtracting a gap.
		int count = getPageCount();
		// dots of diameter 2r, one radius apart
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * mRadius;
		float total = count * 2 * mRadius + (count - 1) * mRadius;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// left is the centre of the first dot: the whole row is centred in the content area, then
		// moved in by one radius. With width 85, no padding and the numbers above, left = 0.5 + 6
		// = 6.5, and the last centre is 6.5 + 4*18 = 78.5.
		float left = getPaddingLeft() + (contentWidth - total) / 2f + mRadius;
		float cy = getPaddingTop() + contentHeight / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius,
					i == mCurrentPage ? mPaintCurrent : mPaintPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
