/*
 * Background job that loads one album's artwork off the UI thread and posts the result to the
 * view's Handler as an ImageFadeIn. ImageLoader creates it, queues it on AppUtils.threadPool and
 * returns it, and setting cancelled stops it at the next check.
 */
package com.ixvivio.bpcommon.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;

import java.lang.ref.WeakReference;

public final class AsyncImageLoad implements Runnable {

	final ImageLoader owner;
	public ImageFadeIn pendingUpdate;
	/**
	 * Weak, so a queued load does not keep a discarded view reachable.
	 */
	WeakReference viewRef;
	/**
	 * Volatile because another thread sets it while run executes on a pool thread. It is checked
	 * before loading and again before posting.
	 */
	public volatile boolean cancelled;
	Album track;

	public AsyncImageLoad(final ImageLoader imageLoader,
			final CachedImageView v, final Album a) {
		owner = imageLoader;
		viewRef = new WeakReference(v);
		track = a;
	}

	@Override
	public final void run() {
		if (cancelled) return;
		Drawable d = AlbumArt.getArtworkDrawable(owner.context, track.id,
				owner.defaultImage);
		// Getting back the loader's own default image counts as a miss. The album id is recorded
		// in AlbumArt.badAlbumIds, and the default is still faded in, but only on Jelly Bean and
		// later.
		if (d == owner.defaultImage) {
			AlbumArt.badAlbumIds.put(track.id, true);
			if (!AppUtils.hasJellyBean || cancelled) return;
			if (viewRef != null && viewRef.get() != null) {
				ImageView v = (ImageView) viewRef.get();
				if (v != null) {
					// A null Handler means the view is not attached to a window, so nothing is
					// posted.
					Handler h = v.getHandler();
					if (h != null) {
						// Stored in pendingUpdate so its cancelled flag can still be set after it
						// has been posted.
						pendingUpdate = new ImageFadeIn(viewRef, d);
						h.post(pendingUpdate);
					}
				}
			}
		} else if (!cancelled) {
			if (viewRef != null && viewRef.get() != null) {
				ImageView v = (ImageView) viewRef.get();
				if (v != null) {
					Handler h = v.getHandler();
					if (h != null) {
						pendingUpdate = new ImageFadeIn(viewRef, d);
						h.post(pendingUpdate);
					}
				}
			}

		}
	}
}
