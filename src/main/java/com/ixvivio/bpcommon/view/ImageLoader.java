package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

public final class ImageLoader {
	
	Context context;
	BitmapWrapperDrawable defaultImage;
	
	public ImageLoader(Context c, BitmapWrapperDrawable defaultImage) {
		// The application context is kept so the loader does not retain an Activity.
		context = c.getApplicationContext();
		this.defaultImage = defaultImage;
	}

	/**
	 * Load the image for the given album on the given view
	 * @return The task that has been created and put into queue
	 */
	@SuppressLint("NewApi")
	public final AsyncImageLoad load(final CachedImageView view, final Album a) {
		final AsyncImageLoad task = new AsyncImageLoad(this, view, a);
		AppUtils.threadPool.execute(task);
		// The view is dimmed to 0.15 here, and ImageFadeIn fades it back to 1. Below Jelly Bean,
		// alpha is left untouched. The returned task can be stopped through its cancelled flag.
		if(AppUtils.hasJellyBean) {
			view.setAlpha(0.15f);
		}
		
		return task;
	}

}
