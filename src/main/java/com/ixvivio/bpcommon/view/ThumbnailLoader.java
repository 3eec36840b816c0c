package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

/**
 * Helper class for loading thumbnails.
 * 
 * Holds a "loader" placeholder image to be used while the real image is loading.
 */
public final class ThumbnailLoader {

	
	Context context;
	/**
	 * The {@link Drawable} to show when the artwork thumbnail hasn't loaded yet.
	 */
	BitmapWrapperDrawable loader;
	
	/**
	 * Albums flagged bad get the placeholder. A cache hit is shown directly and returns null.
	 * Otherwise the placeholder shows while an ImageLoadTask runs on the shared pool.
	 */
	public ImageLoadTask load(ImageView image, int albumID){
		ImageLoadTask task = null;
		if(AlbumArt.badAlbumIds.get(albumID)){
			image.setImageDrawable(loader);
		} else {
			if(AlbumArt.artworkCache != null){
				Drawable cached = (Drawable) AlbumArt.artworkCache.get(albumID);
				if(cached != null){
					image.setImageDrawable(cached);
					return task;
				}
			}
			image.setImageDrawable(loader);
			task = new ImageLoadTask(this, image, albumID);
			AppUtils.threadPool.execute(task);
		}
		return task;
	}
	
	public ThumbnailLoader(Context context, BitmapWrapperDrawable loader) {
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();
		this.loader = loader;
	}
	

}
