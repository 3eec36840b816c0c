/*
 * Runnable that loads a genre's album ids and cover drawables through a GenreImageLoader, then
 * posts them to the view's handler as a GenreAlbumsUpdater. Setting cancelled stops the drawable
 * loop and blocks the post.
 */
package com.ixvivio.bpcommon.util;

import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.view.GenreDrawableView;

import java.lang.ref.WeakReference;
import java.util.List;

public final class GenreLoadTask implements Runnable {
	private final int genreId;
	final GenreImageLoader loader;

    /**
     * The view is held weakly so that a pending task does not keep a discarded view alive.
     */
    private final WeakReference viewRef;

    public volatile boolean cancelled;

	public GenreLoadTask(GenreImageLoader loader, int genreId, GenreDrawableView genreView) {
		this.loader = loader;
		this.genreId = genreId;
        this.viewRef = new WeakReference(genreView);
	}

	@Override
	public final void run() {
		try {
			int[] ids = loader.loadAlbumIds(genreId);

			if (ids == null || ids.length == 0) {
				return;
			}

			List albums;
			// When lowMemory is true the task asks for six covers; otherwise it asks for four.
			if (loader.lowMemory) {
                albums = loader.buildDrawables(this, 6, ids);
            } else {
                albums = loader.buildDrawables(this, 4, ids);
            }

            if (loader.context != null && viewRef != null) {
                GenreDrawableView view = (GenreDrawableView) viewRef.get();
                // Nothing is posted when the view was collected, when the list is null because of
                // cancellation, when the list is empty, or when cancel arrived after loading.
                if (view != null && albums != null && !albums.isEmpty() && !cancelled) {
                    Handler handler = view.getHandler();
                    if (handler != null) {
                        handler.post(new GenreAlbumsUpdater(albums, view));
                    }
                }
            }
		} catch (Exception e) {
			// Exceptions are logged to Crashlytics and the view is left unchanged.
			Crashlytics.logException(e);
		}
	}
}
