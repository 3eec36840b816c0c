/*
 * Runnable that builds the bitmap list for a playlist mosaic off the UI thread and posts it to the
 * view's handler as a PlaylistImageUpdater. It loads album ids through PlaylistImageLoader and
 * fetches scaled artwork for up to maxItems distinct ids in play order. It falls back to the
 * placeholder bitmap, so the posted list is never empty.
 */
package com.ixvivio.bpcommon.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import java.util.ArrayList;
import java.util.List;

import a.a.b.a.a_2;

public final class PlaylistImageTask implements Runnable {

    final PlaylistImageLoader loader;

    private PlaylistDrawableView view;
    private int playlistId;
    /**
     * Checked after the id query and again before posting; when it is true, the run ends with
     * nothing posted.
     */
    private boolean cancelled;

    public PlaylistImageTask(PlaylistImageLoader loader, int playlistId, PlaylistDrawableView view) {
        this.loader = loader;
        this.playlistId = playlistId;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            int[] ids = loader.loadPlaylistAlbumIds(playlistId);

            if (cancelled)
                return;

            // create drawables for the playlist mosaic
            int maxAlbums = loader.maxItems;
            List bitmaps;
            // A null id array or a missing placeholder image gives a one-element list that holds
            // just the placeholder bitmap.
            if (ids != null && loader.placeholderView != null) {
                bitmaps = new ArrayList(ids.length + 1);
                a_2 albums = new a_2(ids.length + 1);

                for (int i = 0; i < ids.length; i++) {
                    int albumId = ids[i];
                    // Checked before each add, so up to maxItems bitmaps are kept: 9 allows
                    // nine.
                    if (bitmaps.size() >= maxAlbums) {
                        break;
                    }
                    // An id for which albums.c returns true is skipped; otherwise the id goes to
                    // albums.a and then its artwork is loaded.
                    if (albums.c(albumId)) {
                        continue;
                    } else {
                        albums.a(albumId);
                    }

                    // get artwork bitmap
                    BitmapWrapperDrawable artwork = AlbumArt.loadScaledArtwork(
                            loader.appContext, albumId, loader.placeholderView);
                    if (artwork != null) {
                        // When loadScaledArtwork hands back the placeholder, there is no cover, so
                        // the placeholder bitmap is used and the id is recorded in
                        // AlbumArt.badAlbumIds.
                        if (artwork == loader.placeholderView) {
                            // no artwork, use the placeholder
                            bitmaps.add(loader.placeholder);
                            AlbumArt.badAlbumIds.put(albumId, true);
                        } else if (artwork instanceof BitmapWrapperDrawable) {
                            Bitmap bitmap = ((BitmapWrapperDrawable) artwork).bitmap;
                            // Artwork with a null bitmap adds nothing and does not use up a tile.
                            if (bitmap != null) {
                                bitmaps.add(bitmap);
                            }
                        }
                    }
                }
                // If every album was skipped or had no bitmap, the placeholder alone is shown.
                if (bitmaps.isEmpty()) {
                    bitmaps.add(loader.placeholder);
                }
            } else {
                bitmaps = new ArrayList(1);
                bitmaps.add(loader.placeholder);
            }

            if (cancelled)
                return;

            // With no handler, as for a view not attached to a window, the result is dropped.
            Handler handler = view.getHandler();
            if (handler != null) {
                handler.post(new PlaylistImageUpdater(loader, bitmaps, view, playlistId));
            }
        } catch (Exception e) {
            // Exceptions are logged and nothing is posted.
            Crashlytics.logException(e);
        }
    }
}
