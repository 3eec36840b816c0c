/*
 * Holds what PlaylistImageTask needs to build a playlist mosaic: the application context, the
 * small default album image and its bitmap, the maximum tile count, and a cache of finished bitmap
 * lists keyed by playlist id. loadPlaylistAlbumIds reads a playlist's album ids from the media
 * store in play order.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;

public final class PlaylistImageLoader {
    private static final String[] ALBUM_ID_COLUMNS;
    static {
        ALBUM_ID_COLUMNS = new String[]{ "album_id" };
    }

    /**
     * PlaylistImageUpdater fills this cache after a mosaic is shown.
     */
    public final SparseArray cache;

    final Context appContext;
    final BitmapWrapperDrawable placeholderView;
    final Bitmap placeholder;
    final int maxItems;

    public PlaylistImageLoader(Context context) {
        this.cache = new SparseArray();

        // The application context is kept so that the loader does not hold the caller's context.
        this.appContext = context.getApplicationContext();
        this.placeholderView = DefaultImages.getSmallAlbumImage(context);
        this.placeholder = this.placeholderView.bitmap;

        // Tablets get 8 tiles. Other devices above 240 dpi get 9, and lower densities get 6 with
        // hasIceCreamSandwich or 5 without; for example, a phone at 320 dpi gets 9.
        maxItems = (UiPreferences.isTablet(appContext) ? 8 :
                (AppUtils.getDensityDpi(appContext) > 240 ? 9 : (AppUtils.hasIceCreamSandwich ?
                6
                : 5)));
    }

    final int[] loadPlaylistAlbumIds(int playlistId) {
        int[] playlistAlbums;
        try {
            playlistAlbums = null;
            // Playlist id -1 yields an empty array without a query.
            if (playlistId == -1)
                return new int[0];
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            // With a null appContext the query is skipped and null is returned.
            if (appContext != null) {
                Cursor cursor = appContext.getContentResolver().query(uri, ALBUM_ID_COLUMNS, null, null,
                        "play_order ASC ");
                if (cursor == null) {
                    return new int[0];
                }
                // There is one entry per playlist member, so album ids repeat when several tracks
                // share an album.
                playlistAlbums = new int[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    int x = 0;
                    do {
                        playlistAlbums[x++] = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException sqle) {
            // A SQLException gives an empty array silently; other exceptions are logged before the
            // empty array is returned.
            playlistAlbums = new int[0];
        } catch (Exception ignored) {
            AppUtils.logException(ignored);
            return new int[0];
        }
        return playlistAlbums;
    }
}
