/*
 * Keeps album-art drawables in an LRU cache whose limit is the total byte size of their bitmaps.
 * When an entry leaves the cache, its cached flag is cleared. If it is not pinned and its bitmap
 * is mutable, that bitmap is also offered to AlbumArt.reusableBitmaps for later reuse. A value put
 * in its place gets its cached flag set.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
		 A memory cache of Bitmaps, that handles reuse of BitmapDrawables. The
		 cache is sized by the byte count of the bitmaps.
 */
final class BitmapCache extends LruCache<Integer, RecyclableBitmapDrawable> {
	

	BitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected final void entryRemoved(boolean evicted, Integer key,
			RecyclableBitmapDrawable oldValue, RecyclableBitmapDrawable newValue) {
		// LruCache calls this on eviction, removal and replacement, but the flag updates and the
		// reuse hand-off run only when AppUtils.hasHoneycomb is true.
		if (AppUtils.hasHoneycomb) {
			if (oldValue != null) {
				oldValue.cached = false;
				if (oldValue.isRecyclable()) {
					synchronized (AlbumArt.reusableBitmaps) {
						AlbumArt.reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.bitmap));
					}
				}
			}
			if (newValue != null) {
				newValue.cached = true;
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected final int sizeOf(Integer key, RecyclableBitmapDrawable value) {
		Bitmap b = value.bitmap;
		if (b != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return b.getByteCount();
			} else {
				// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40,000.
				return b.getRowBytes() * b.getHeight();
			}
		} else {
			// A drawable without a bitmap still counts as 1.
			return 1;
		}
			
	}
	
}
