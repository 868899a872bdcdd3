/*
 * Shows a drawable through an image matrix that the gestures edit in place. fitImage sets the
 * starting matrix and the smallest scale, mFitScale. Pinches and double taps go through zoomTo,
 * which clamps the scale, while drags translate the matrix directly. Both paths then call
 * fixTranslation to centre the picture or close edge gaps, and apply the matrix. getScale reads
 * the current scale back from that same matrix.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片. The picture starts fitted to the view and centred; two fingers zoom (up to
 * MAX_SCALE times the fitted size), one finger pans a zoomed picture, a double tap zooms in to
 * DOUBLE_TAP_SCALE times around the tap or back to the fitted size.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});

		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Drags are ignored while a pinch is in progress, so the two gestures
						// never move the picture at the same time.
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// distanceX and distanceY are the old position minus the new one, so they
						// are negated to make the picture follow the finger.
						mMatrix.postTranslate(-distanceX, -distanceY);
						fixTranslation();
						setImageMatrix(mMatrix);
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 1% margin absorbs float error, so a picture back at its fitted size
						// counts as not zoomed.
						if (getScale() > mFitScale * 1.01f) {
							zoomTo(mFitScale, e.getX(), e.getY());
						} else {
							zoomTo(mFitScale * DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout the view size is zero and fitImage returns early. The fit is
		// therefore redone here once the size is known, and again on every later size change.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Fits the whole picture into the view, centred, and makes that the smallest scale.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 1080x1920 view and a 2000x1000 picture give min(0.54, 1.92) = 0.54. The
		// picture scales to 1080x540 and is shifted down by 690.
		mFitScale = Math.min((float) vw / dw, (float) vh / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		// The scale is uniform with no rotation, so the x scale entry stands for both axes.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		// Example: with mFitScale 0.5 the allowed range is 0.5 to 2. A request for 3 at a current
		// scale of 1 becomes 2, so the matrix scales by 2 about the focus point.
		float target = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_SCALE));
		float factor = target / getScale();
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	/**
	 * A picture smaller than the view stays centred on that axis; a larger one may not leave a gap
	 * at its edges.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			// Example: a view 1000 wide and a picture 800 wide with its left edge at 50 give dx =
			// 100 - 50 = 50, which centres it. A picture 1200 wide with its left edge at 30 gets
			// dx = -30, closing the gap on the left.
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}
}
