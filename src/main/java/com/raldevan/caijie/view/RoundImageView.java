package com.raldevan.caijie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像. Whatever drawable the ImageView holds (bitmap, colour, ...) is drawn as usual into an
 * offscreen layer, and everything outside the inscribed circle is then cut away.
 */
public class RoundImageView extends ImageView {

	private Path mOutsidePath = new Path();
	private Paint mCutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		mOutsidePath.reset();
		mOutsidePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutsidePath, mCutPaint);
		canvas.restoreToCount(saveCount);
	}
}
