/*
 * Sets a drawable on an ImageView and fades it from 35% to full opacity. Jelly Bean and later use
 * the view's animator over 200 ms; older versions use an AlphaAnimation over 185 ms.
 */
package com.ixvivio.bpcommon.util;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

final class ImageFadeInRunnable implements Runnable {
	
	ImageView imageView;
	Drawable drawable;
	
	public ImageFadeInRunnable(ImageView imageView, Drawable drawable) {
		this.imageView = imageView;
		this.drawable = drawable;
	}

	@Override
	public final void run() {		
		// A null view or drawable makes the run a no-op.
		if (imageView == null || drawable == null) {
			return;
		}
		imageView.setImageDrawable(this.drawable);
		if (AppUtils.hasJellyBean) {
			imageView.setAlpha(0.35f);;
			imageView.animate().alpha(1f).setDuration(200).start();
		}
		else {
			AlphaAnimation animation = new AlphaAnimation(0.35f, 1f);
			animation.setDuration(185);
			imageView.startAnimation(animation);
		}
	}
}
