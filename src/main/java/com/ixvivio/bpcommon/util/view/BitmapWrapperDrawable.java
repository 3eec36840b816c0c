/*
 * Wraps one bitmap as a Drawable that paints it unscaled at the canvas origin and reports the
 * bitmap's own size as both its intrinsic and minimum size, so layouts give it exactly that room.
 */
package com.ixvivio.bpcommon.util.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Drawable drawing a bitmap at its own size. */
public final class BitmapWrapperDrawable extends Drawable {

	public final Bitmap bitmap;

	public BitmapWrapperDrawable(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}

	/**
	 * One paint is shared by every instance, with bitmap filtering turned on once when the class
	 * loads.
	 */
	private static final Paint paint = new Paint();
	static {
		paint.setFilterBitmap(true);
	}

	@Override
	public final void draw(Canvas canvas) {
		// Drawn at (0, 0) with no scaling; the bounds set on the drawable are not used.
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.OPAQUE;
	}
	@Override
	public final void setAlpha(int alpha) {
	}
	@Override
	public final void setColorFilter(ColorFilter cf) {
	}
	@Override
	public final int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
	@Override
	public final int getIntrinsicWidth() {
		return bitmap.getWidth();
	}
	@Override
	public final int getMinimumHeight() {
		return bitmap.getHeight();
	}
	@Override
	public final int getMinimumWidth() {
		return bitmap.getWidth();
	}
}
