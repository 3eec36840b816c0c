/*
 * Downloads one album thumbnail on a background executor, stores it in ThumbnailCache and posts an
 * ImageUpdater to the target view. The adapter clears active to abandon the task. run checks
 * active at the start, before opening the connection and again after caching. So a deactivated
 * task may still fill the cache but does not touch the view.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ThumbnailDownloadTask implements Runnable {
    private Context context;
    /**
     * Set true at construction and cleared by LastFmAlbumAdapter when the row is rebound to
     * another album.
     */
    boolean active;
    private fm.last.api.b album;
    private ImageView imageView;
    final ThumbnailCache cache;
    
    public ThumbnailDownloadTask(ThumbnailCache cache, Context context, fm.last.api.b album, ImageView imageView) {
    	this.cache = cache;
        this.active = true;
        this.context = context;
        this.album = album;
        this.imageView = imageView;
    }

	@Override
	public final void run() {
		boolean isActive = this.active;
		if ((!isActive) || (this.album == null) || (this.imageView == null))
			return;
		URL url = null;
		new StringBuilder("Downloading thumbnail for: ")
				.append(this.album.b);
		try {
			fm.last.api.d[] images = this.album.d;
			if (images.length > 0) {
			
				// Uses the second image entry when there are two or more, otherwise the only one.
				if (images.length >= 2) {
					url = new URL(images[1].a);
				} else if (images.length == 1 ) {
					url = new URL(images[0].a);
				} else {
					new StringBuilder("Found no small images for: ")
							.append(this.album.b);
					return;
				}
				if ((this.active) && (url != null)) {
					InputStream in = url.openConnection().getInputStream();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					BitmapDrawable drawable = new BitmapDrawable(
							this.context.getResources(), bitmap);
					// This key matches the one LastFmAlbumAdapter looks up, so later binds of the
					// album find the drawable.
					this.cache.bitmaps.put(new StringBuilder()
							.append(this.album.b).append(this.album.a)
							.toString(), drawable);
					if ((!this.active) || (this.imageView == null))
						return;
					// getHandler is null while the view is not attached to a window; the image is
					// then only cached.
					Handler handler = this.imageView.getHandler();
					
					if (handler != null ) {
						handler.post(new ImageUpdater(this.imageView,
								drawable));
					}
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL or an I/O failure ends the task with nothing cached or shown.
			new StringBuilder("URL: ").append(url);
			new StringBuilder("Artist: ").append(this.album.a);
			new StringBuilder("Album: ").append(this.album.b);
		} catch (IOException e) {
			new StringBuilder("URL: ").append(url);
			new StringBuilder("Artist: ").append(this.album.a);
			new StringBuilder("Album: ").append(this.album.b);
		} catch (OutOfMemoryError oom) {
			// Decoding can run out of memory; that error is logged and the task ends.
			AppUtils.logException(oom);
		}
	}
}
