/*
 * Decodes each theme's four button resource ids into bitmaps once and keeps each in a
 * SoftReference, so the bitmap is reused until the collector reclaims it. Every icon or drawable
 * getter routes to one of four loaders, which return a new BitmapDrawable around the shared
 * bitmap. Loaders check the cache without a lock, then recheck and decode while holding the
 * instance lock that clearCache also takes.
 */
package com.ixvivio.bpcommon.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.SoftReference;

@SuppressLint("NewApi")
public abstract class ControllerThemeBase implements ControllerTheme{
	/**
	 * Shared by every theme: ARGB_8888 keeps full alpha, and setting inScaled to false decodes at
	 * the image's stored pixel size without density scaling.
	 */
	protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inScaled = false;
		// inPreferQualityOverSpeed only exists from API 10 on, so it needs the version guard and
		// the NewApi suppression on the class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			decodeOptions.inPreferQualityOverSpeed = true;
		}
	}
	
	/**
	 * Each field is null before the first load; get() returns null once the bitmap is reclaimed or
	 * cleared, and the next load then decodes again.
	 */
	protected SoftReference previousCache;
	protected SoftReference nextCache;
	protected SoftReference pauseCache;
	protected SoftReference playCache;
	protected SoftReference extraCache;
	
	public abstract int getPlayResource();
	public abstract int getPauseResource();
	public abstract int getNextResource();
	public abstract int getPreviousResource();
	
	/**
	 * False by default; DarkTheme is the only shown theme that returns true.
	 */
	public boolean hasShadow(){
		return false;
	}
	
	@Override
	public final Drawable getPreviousIcon(Context c){
		return loadPreviousDrawable(c);
	}
	@Override
	public final Drawable getNextIcon(Context c){
		return loadNextDrawable(c);
	}
	@Override
	public final Drawable getPlayIcon(Context c){
		return loadPlayDrawable(c);
	}
	@Override
	public final Drawable getPauseIcon(Context c){
		return loadPauseDrawable(c);
	}
	/**
	 * The pause and play drawables share loaders with the matching icon getters, so both wrap the
	 * same cached bitmap.
	 */
	@Override
	public final Drawable getPauseDrawable(Context c){
		return loadPauseDrawable(c);
	}
	@Override
	public final Drawable getPlayDrawable(Context c){
		return loadPlayDrawable(c);
	}
	
	
	/**
	 * Clears the referents but keeps the fields, under the loaders' lock, so a clear cannot
	 * interleave with a decode; the next load decodes afresh.
	 */
	public final void clearCache(){
		synchronized (this) {
			if(previousCache!=null){
				previousCache.clear();
			}
			if(nextCache!=null){
				nextCache.clear();
			}
			if(pauseCache!=null){
				pauseCache.clear();
			}
			if(playCache!=null){
				playCache.clear();
			}
			if(extraCache != null){
				extraCache.clear();
			}
		}
	}
	
	

	public final BitmapDrawable loadPlayDrawable(Context c) {
		// Reads the field into a local once, so the null check and get() see the same reference
		// even if another thread replaces it.
		SoftReference ref = playCache;
		Bitmap cached = ref != null ? (Bitmap) ref.get() : null;
		if(cached != null){
			return new BitmapDrawable(c.getResources(), cached);
		}
		synchronized (this) {
			if(c == null){
				return null;
			}
			// Rechecks under the lock because another thread may have decoded the bitmap while
			// this one waited.
			cached = playCache != null ? (Bitmap) playCache.get() : null;
			if(cached != null){
				return new BitmapDrawable(c.getResources(), cached);
			}
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), getPlayResource(), decodeOptions);
			// Stores the fresh bitmap for later calls; the returned drawable takes the context's
			// resources for its density.
			playCache = new SoftReference(bmp);
			return new BitmapDrawable(c.getResources(), bmp);
		}
	}

	public final BitmapDrawable loadPauseDrawable(Context c) {
		SoftReference ref = pauseCache;
		Bitmap cached = ref != null ? (Bitmap) ref.get() : null;
		if(cached != null){
			return new BitmapDrawable(c.getResources(), cached);
		}
		synchronized (this) {
			if(c == null){
				return null;
			}
			cached = pauseCache != null ? (Bitmap) pauseCache.get() : null;
			if(cached != null){
				return new BitmapDrawable(c.getResources(), cached);
			}
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), getPauseResource(), decodeOptions);
			pauseCache = new SoftReference(bmp);
			return new BitmapDrawable(c.getResources(), bmp);
		}
	}

	public final BitmapDrawable loadNextDrawable(Context c) {
		SoftReference ref = nextCache;
		Bitmap cached = ref != null ? (Bitmap) ref.get() : null;
		if(cached != null){
			return new BitmapDrawable(c.getResources(), cached);
		}
		synchronized (this) {
			if(c == null){
				return null;
			}
			cached = nextCache != null ? (Bitmap) nextCache.get() : null;
			if(cached != null){
				return new BitmapDrawable(c.getResources(), cached);
			}
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), getNextResource(), decodeOptions);
			nextCache = new SoftReference(bmp);
			return new BitmapDrawable(c.getResources(), bmp);
		}
	}

	public final BitmapDrawable loadPreviousDrawable(Context c) {
		SoftReference ref = previousCache;
		Bitmap cached = ref != null ? (Bitmap) ref.get() : null;
		if(cached != null){
			return new BitmapDrawable(c.getResources(), cached);
		}
		synchronized (this) {
			if(c == null){
				return null;
			}
			cached = previousCache != null ? (Bitmap) previousCache.get() : null;
			if(cached != null){
				return new BitmapDrawable(c.getResources(), cached);
			}
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), getPreviousResource(), decodeOptions);
			previousCache = new SoftReference(bmp);
			return new BitmapDrawable(c.getResources(), bmp);
		}
	}
}
