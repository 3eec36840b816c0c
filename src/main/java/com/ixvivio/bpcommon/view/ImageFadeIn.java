/*
 * UI-thread step posted by AsyncImageLoad that sets the loaded drawable on a CachedImageView. On
 * Jelly Bean and later it then animates alpha to 1 over 300 ms, undoing the 0.15 dimming that
 * ImageLoader applies when the load starts.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.ViewPropertyAnimator;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.bpcommon.util.AppUtils;

import java.lang.ref.WeakReference;

public final class ImageFadeIn implements Runnable {
	

	final WeakReference viewRef;
	public boolean cancelled = false;
	
	final Drawable drawable;
	public ViewPropertyAnimator fadeAnimator;
	
	public ImageFadeIn(WeakReference viewRef, Drawable drawable) {
		this.viewRef = viewRef;
		this.drawable = drawable;
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void run() {
			// Setting cancelled before the Handler runs this skips both the image change and the
			// fade.
			if(cancelled ) return;
			if(viewRef != null) {
				CachedImageView v1 = (CachedImageView) viewRef.get();
				if(v1 != null) {
					
					v1.setImageDrawable(drawable);
					if(AppUtils.hasJellyBean) {
						fadeAnimator = v1.animate().alpha(1f).setDuration(300);
						fadeAnimator.start();
					}
				}
			}
	
	}
}
