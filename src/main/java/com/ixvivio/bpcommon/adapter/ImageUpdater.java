/*
 * Runnable that ThumbnailDownloadTask posts to an ImageView's handler so the drawable is set on
 * the view's thread. It sets the drawable when both fields are non-null and, with
 * AppUtils.hasJellyBean, fades the view from 0.4 to full alpha over 300 ms.
 */
package com.ixvivio.bpcommon.adapter;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.AppUtils;

/** Used by ThumbnailDownloadTask */
public final class ImageUpdater implements Runnable {
	ImageView imageView;
	Drawable drawable;
	
	public ImageUpdater(ImageView view, Drawable drawable) {
		this.imageView = view;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		if(this.imageView != null && this.drawable != null) {
			this.imageView.setImageDrawable(this.drawable);
		}
		if (AppUtils.hasJellyBean) {
			AlphaAnimation a = new AlphaAnimation(0.4f, 1f);
			a.setDuration(300);
			this.imageView.startAnimation(a);
		}		
	}
}
