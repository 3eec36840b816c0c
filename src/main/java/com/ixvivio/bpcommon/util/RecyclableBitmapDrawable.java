package com.ixvivio.bpcommon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A {@link Drawable} for Bitmaps that supports reusing the bitmap allocation.<br>
 * Uses {@link Paint#setFilterBitmap(boolean)} and override {@link #draw(Canvas)}.  
 */
@SuppressWarnings("deprecation")
public final class RecyclableBitmapDrawable extends Drawable {

	/**
	 * One static Paint is shared by every instance. It only enables bitmap filtering.
	 */
	private final static Paint filterPaint = new Paint();
	static {
		filterPaint.setFilterBitmap(true);
	}

	public Bitmap bitmap;
	/**
	 * Maintained by BitmapCache: true while the drawable is stored in the cache.
	 */
	boolean cached;
	/**
	 * Counts holders that are still using the bitmap. Each pin() needs a matching unpin(). Extra
	 * unpins drive it below zero, which still counts as unpinned.
	 */
	private int pinCount = 0;
	
	public RecyclableBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public final void draw(Canvas canvas) {
		// Draws at the canvas origin at natural size; the drawable's bounds are not applied. The
		// bitmap must be non-null here and in the size getters.
		canvas.drawBitmap(bitmap, 0, 0, filterPaint);
	}

	@Override
	public final int getOpacity() {
		// Reported as opaque whatever the bitmap holds; setAlpha and setColorFilter are ignored.
		return PixelFormat.OPAQUE;
	}
	
	
	@Override
	public final void setAlpha(int alpha) {	}

	
	@Override
	public final void setColorFilter(ColorFilter colorFilter) { }
	
	
	@Override
	public final int getIntrinsicWidth() {		
		return bitmap.getWidth();
	}
	
	@Override
	public final int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
	
	@Override
	public final int getMinimumWidth() {
		return bitmap.getWidth();
	}
	
	@Override
	public final int getMinimumHeight() {
		return bitmap.getHeight();
	}
	
	
	/** Pins the {@link RecyclableBitmapDrawable} so that it cannot be reused. */
	public final void pin() {
		synchronized (this) {
			pinCount++;
		}
	}

	/**
	 * Returns {@code true} if the {@link RecyclableBitmapDrawable} can be
	 * safely reused.
	 */
	public final boolean isRecyclable() {
		synchronized (this) {
			// Only unpinned, mutable bitmaps qualify, so immutable ones are never offered for
			// reuse.
			return pinCount <= 0 && bitmap != null && bitmap.isMutable();
		}
	}
	
	
	/** Unpins the {@link RecyclableBitmapDrawable}. */
	public final void unpin() {
		synchronized (this) {
			--pinCount;
		}
	}

	
}
