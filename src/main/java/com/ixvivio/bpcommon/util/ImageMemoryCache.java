package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * Memory cache with specified limit to store {@link RecyclableBitmapDrawable}s from {@link ImageLoader} or such. <br/>
 * On Jelly Bean and later this also sets their {@link RecyclableBitmapDrawable#cached} field.
 */
final class ImageMemoryCache extends LruCache {
	final ImageLoader owner;
	
	ImageMemoryCache(ImageLoader owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
	
	/**
	 * LruCache calls this on eviction, on remove, and when put replaces a key. Removed recyclable
	 * bitmaps become soft-referenced reuse candidates for AlbumArt, and a replacing value is
	 * flagged cached.
	 */
	@Override
	protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		final String k = (String) key;
		RecyclableBitmapDrawable oV = (RecyclableBitmapDrawable) oldValue;
		RecyclableBitmapDrawable nV = (RecyclableBitmapDrawable) newValue;
		
		if(AppUtils.hasJellyBean) {
			if(oV != null) {
				oV.cached = false;
				if(oV.isRecyclable()) {
					AlbumArt.reusableBitmaps.add(new SoftReference<Bitmap>(oV.bitmap));
				}
			}
			if(nV != null) {
				nV.cached = true;
			}
		}
		super.entryRemoved(evicted, k, oV, nV);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected final int sizeOf(Object d1, Object d2) {
		final Bitmap b = ((RecyclableBitmapDrawable)d2).bitmap; //note: this takes up real memory
		if(b != null) {
			if(Build.VERSION.SDK_INT >= 12) {
				return b.getByteCount();
			} else {
				return b.getRowBytes() * b.getHeight();
			}
		}
		return 1;
	}
}
