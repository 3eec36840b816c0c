/*
 * Caches BitmapWrapperDrawable objects in an LRU map bounded by the total byte size of their
 * bitmaps. Unlike BitmapCache, it does no reuse bookkeeping when entries leave.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

/**
		 A memory cache of drawables, sized by the byte count of their bitmaps.
 */
final class ViewBitmapCache extends LruCache<Integer, BitmapWrapperDrawable> {
	

	ViewBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	@SuppressLint("NewApi")
	protected final int sizeOf(Integer key, BitmapWrapperDrawable value) {
		Bitmap b = value.bitmap;
		if (b != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return b.getByteCount();
			} else {
				return b.getRowBytes() * b.getHeight();
			}
		} else {
			// A drawable without a bitmap counts as 50, so even empty entries use up the byte
			// budget.
			return 50;
		}
			
	}
	
}
