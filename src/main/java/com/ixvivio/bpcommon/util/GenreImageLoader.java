/*
 * Builds the covers for a genre mosaic. loadAlbumIds queries the media store for the album id of
 * each genre member, sorted by album. buildDrawables turns up to a given number of distinct ids
 * into drawables and uses the shared placeholder where no artwork exists. GenreLoadTask calls both
 * off the UI thread and also reads lowMemory and context.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.animation.DecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import a.a.b.a.a_2;

public final class GenreImageLoader {
    public boolean lowMemory;
    private static final String[] ALBUM_ID_COLUMNS = new String[]{ "album_id" };
    public static LruCache cache = null;
    private RecyclableBitmapDrawable placeholder;
    private BitmapWrapperDrawable view;
    Context context;
    
    /**
     * Shared with GenreAlbumsUpdater for its fade-in animation.
     */
    static final DecelerateInterpolator FADE_INTERPOLATOR = new DecelerateInterpolator(1.2f);

	public GenreImageLoader(Context context, BitmapWrapperDrawable defaultImage) {
        view = defaultImage;
        placeholder = new RecyclableBitmapDrawable(defaultImage.bitmap);
        this.context = context;
        // Set from UiPreferences.isTablet; GenreLoadTask asks for six covers when it is true and
        // four otherwise.
        lowMemory = UiPreferences.isTablet(context);
    }

	/**
	 * Returns an empty array on a null cursor or on any exception, and returns null when context
	 * is null. A SQLException is swallowed, while other exceptions are logged first.
	 */
	final int[] loadAlbumIds(int genreId) {
		int[] ids = null;
		try {
			Uri contentUri = MediaStore.Audio.Genres.Members
					.getContentUri("external", genreId);
			if (context != null) {
				Cursor cursor = context.getContentResolver().query(contentUri,
						ALBUM_ID_COLUMNS, null, null, "album ASC");

				if (cursor == null) {
					ids = new int[0];
				} else {
					// The array is sized from the row count, so a genre with 12 member tracks
					// gives 12 entries, and album ids repeat for tracks on the same album.
					ids = new int[cursor.getCount()];
					if (cursor.moveToFirst()) {
						int index = 0;
						do {
							ids[index++] = cursor.getInt(0);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (SQLException ex) {
			ids = new int[0];
		} catch (Exception e) {
			Crashlytics.logException(e);
			ids = new int[0];
		}
		return ids;
	}

	/**
	 * Create drawables for the genre mosaic.
	 * @param task the task that is loading, checked for cancellation
	 * @param maxAlbums the max number of albums to load
	 * @param albumIds the albumIds to fetch covers for
	 * @return the loaded drawables, or null if the task was cancelled
	 */
	public final List buildDrawables(GenreLoadTask task, final int maxAlbums, final int[] albumIds) {
		// A null id array or a missing default image yields an empty list rather than null, so
		// callers can tell this case apart from cancellation.
		if (albumIds == null || view == null) {
			return Collections.emptyList();
		}
		List albums = new ArrayList(albumIds.length);
		a_2 loadedAlbums = new a_2(albumIds.length + 1);

		for (int i = 0; i < albumIds.length; i++) {
			// Cancellation is checked before every id, and a cancelled task gets null instead of
			// the partial list.
			if (task.cancelled) {
				return null;
			} else if (albums.size() >= maxAlbums) {
				break;
			} else {
				// An id for which loadedAlbums.c returns true is skipped; otherwise the id is
				// passed to loadedAlbums.a before its artwork is fetched.
				if (!loadedAlbums.c(albumIds[i])) {
					loadedAlbums.a(albumIds[i]);
					Drawable albumDrawable = AlbumArt.getArtworkDrawable(
							context, albumIds[i], view);
					// When getArtworkDrawable hands back the default image, there is no cover, so
					// the placeholder is added and the id is recorded in AlbumArt.badAlbumIds.
					if (albumDrawable == view) {
						albums.add(placeholder);
						AlbumArt.badAlbumIds.put(albumIds[i], true);
					} else if (albumDrawable != null) {
						albums.add(albumDrawable instanceof RecyclableBitmapDrawable ? (RecyclableBitmapDrawable) albumDrawable
								: (albumDrawable instanceof BitmapDrawable ? new RecyclableBitmapDrawable(
										((BitmapDrawable) albumDrawable)
												.getBitmap())
										: null));
					}
				}
			}
		}
		return albums;
	}
}
