/*
 * Reads genres and their member tracks from the MediaStore external volume, and either feeds them
 * into the PlaybackController queue or deletes them. Every query goes through
 * ContentQueries.queryContent. The member queries sort with SortOrders.getTrackSorting, using the
 * 'Genre' key and 'album,track' as the default. A genre id of -1 or a null context is treated as
 * no genre and gives false or null. Cursors are closed on the normal paths after their rows are
 * read.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Track;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/** Utility for loading genre data. */
public final class GenreUtils {

    /** Query projection of genre columns. */
    private static final String[] genreProjection = new String[]{MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME};

    /** Queues the tracks of a genre. */
    public static boolean queueGenre(Context context, int genreId) {
        return queueGenreTracks(context, genreId, false);
    }

    /** Queues the tracks of a genre, adding them in reverse order. */
    public static boolean queueGenreNext(Context context, int genreId) {
        return queueGenreTracks(context, genreId, true);
    }

    /** Queues the tracks of a genre.
     *
     * @param reverse If true, the tracks are added in reverse order with appendStream and the queue is refreshed.
     * @return True if the genre had tracks to queue. */
    private static boolean queueGenreTracks(Context context, int genreId,
                                            boolean reverse) {
        // A genre id of -1 is rejected here as in the other methods, so queueing it returns false
        // without running a query.
        if (context != null && genreId != -1) {
            Cursor cursor = ContentQueries.queryContent(context,
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null,
                    SortOrders.getTrackSorting(context, "Genre", "album,track"));

            if (cursor != null) {
                // An empty genre closes the cursor and falls through to return false, so true
                // means at least one row was found.
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    PlaybackController player = PlaybackController.getInstance();

                    if (cursor.moveToFirst()) {
                        if (!reverse) {
                            do {
                                // Column 1 is the file path and column 0 the audio id, matching
                                // the projection order _ID, DATA.
                                player.insertStreamAtHead(cursor.getString(1),
                                        cursor.getInt(0));

                            } while (cursor.moveToNext());

                        } else {
                            // Storing and adding in reverse order.
                            int[] ids = new int[cursor.getCount()];
                            // Both arrays are sized from getCount. The loop fills one slot per row
                            // starting from the first position, so i ends equal to the row count.
                            String[] paths = new String[cursor.getCount()];
                            int i = 0;
                            do {
                                ids[i] = cursor.getInt(0);
                                paths[i] = cursor.getString(1);
                                i++;
                            } while (cursor.moveToNext());

                            // Appends from the last row back to the first. With rows A, B, C the
                            // calls are appendStream for C, then B, then A.
                            for (int j = ids.length - 1; j >= 0; j--) {
                                player.appendStream(paths[j], ids[j]);
                            }
                        }

                    }
                    // Listeners are notified in both modes, but only the reverse path also
                    // refreshes the queue.
                    player.notifyQueueChanged();
                    if (reverse) {
                        player.refreshQueue(true);
                    }

                    cursor.close();
                    return true;
                }
            }
        }
        return false;
    }

    /** Replaces the queue with the tracks of a genre and starts playback. */
    public static boolean playGenre(Context context, int genreId) {
        if (context != null && genreId != -1) {
            Cursor cursor = ContentQueries.queryContent(context,
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null,
                    SortOrders.getTrackSorting(context, "Genre", "album,track"));

            if (cursor != null && cursor.moveToFirst()) {
                PlaybackController controller = PlaybackController.getInstance();
                // The queues are cleared before inserting, so playing a genre replaces any earlier
                // queue.
                controller.clearQueues();
                // The current shuffle mode is saved and set to 0 while rows are inserted, then
                // restored after the cursor is closed.
                int shuffleMODE = controller.shuffleMode;
                controller.setShuffleMode(0);

                do {
                    controller.insertStreamAtHead(cursor.getString(1),
                            cursor.getInt(0));

                } while (cursor.moveToNext());

                cursor.close();
                controller.setShuffleMode(shuffleMODE);

                // Playback starts with playNext only when crossfade, prepare-next-on-demand and
                // gapless are all enabled. Otherwise the current stream is started, and that
                // call's result is returned.
                if (controller.crossfadeEnabled && controller.prepareNextOnDemand && controller.gaplessEnabled) {
                    return controller.playNext();
                } else {
                    return controller.startCurrent();
                }

            } else {
                // An empty result still closes a non-null cursor before returning false.
                if (cursor != null) {
                    cursor.close();
                }

                return false;
            }
        }
        return false;
    }

    /** Checks whether a Genre is empty. */
    public static boolean isGenreEmpty(Context context, int genreId) {
        // Starts as false, so a null context, an id of -1 or a failed query all report the genre
        // as not empty.
        boolean isEmpty = false;
        if (context != null && genreId != -1) {

            Cursor c = ContentQueries.queryContent(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{MediaStore.Audio.Media._ID}, null, null, null);

            if (c != null) {
                // Only the row count is used; a genre with zero members gives true.
                isEmpty = c.getCount() <= 0;
                c.close();
            }
        }
        return isEmpty;
    }

    /** Returns an array containing data for all genres. */
    public static Genre[] getGenres(Context p_context) {
        if (p_context != null) {
            Cursor c = null;
            try {
                c = ContentQueries.queryContent(p_context,
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        genreProjection, null, null,
                        MediaStore.Audio.Genres.NAME);
                // A null cursor or an exception from the query returns null without touching
                // anything else.
                if (c == null) {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }

            // Stays null when there are no rows, so an empty genre table also yields null rather
            // than an empty array.
            Genre[] genreData = null;
            if (c.moveToFirst()) {
                genreData = new Genre[c.getCount()];
                int i = 0;
                do {
                    genreData[i] = new Genre(
                            c.getInt(0),
                            c.getString(1));
                    i++;
                } while (c.moveToNext());

                // The filled array is kept in MediaUtils.folderCacheRef through a SoftReference,
                // replacing the reference held there.
                MediaUtils.folderCacheRef = new SoftReference<>(genreData);
            }
            c.close();
            return genreData;
        }
        return null;
    }

    /** Deletes a genre and its member entries, retrying once after an SQLiteException. */
    public static final boolean deleteGenre(Context p_context, int genreId) {
        if (p_context != null && genreId != -1) {
            try {
                ContentResolver resolver = p_context.getContentResolver();

                // Member rows are removed first. An SQLiteException here is logged and ignored, so
                // the delete of the genre row still runs.
                try {
                    int arg = resolver.delete(
                            MediaStore.Audio.Genres.Members.getContentUri("external", genreId), null, null);
                    new StringBuilder().append(arg).append(" members removed");
                } catch (SQLiteException ex) {
                    Crashlytics.logException(ex);
                }

                int arg = resolver.delete(MediaStore.Audio.Genres.getContentUri("external"), "_id=?",
                        new String[]{String.valueOf(genreId)});

                new StringBuilder().append(arg).append(" genres deleted");
                // Success means at least one genre row matched '_id=?', regardless of how many
                // member rows were removed.
                return arg > 0;
            } catch (SQLiteException ex) {
                // Retries the deletion once.
                try {
                    // An SQLiteException from the outer block reruns both deletes once, this time
                    // without the inner catch. Any exception in the retry is logged and returns
                    // false. Exceptions of other types in the first attempt are not caught.
                    Crashlytics.logException(ex);
                    ContentResolver resolver = p_context.getContentResolver();

                    int arg = resolver.delete(
                            MediaStore.Audio.Genres.Members.getContentUri("external", genreId), null, null);
                    new StringBuilder().append(arg).append(" members removed");

                    arg = resolver.delete(MediaStore.Audio.Genres.getContentUri("external"), "_id=?",
                            new String[]{String.valueOf(genreId)});

                    new StringBuilder().append(arg).append(" genres deleted");
                    return arg > 0;

                } catch (Exception ex2) {
                    Crashlytics.logException(ex2);
                    return false;
                }
            }
        }
        return false;
    }

    /** Loads all songs from a genre.
     *
     * @param p_context  Your context.
     * @param p_genreId The unique ID.
     * @return A List of Track objects. */
    public static final List getGenreTracks(Context p_context, int p_genreId) {
        if (p_context != null && p_genreId != -1) {
            Cursor cursor = ContentQueries.queryContent(p_context,
                    MediaStore.Audio.Genres.Members.getContentUri("external", p_genreId),
                    new String[]{MediaStore.Audio.Media._ID}, null, null,
                    SortOrders.getTrackSorting(p_context, "Genre", "album,track"));

            // A null cursor gives an empty list, while a null context or an id of -1 gives null,
            // so callers see two different empty results.
            if (cursor == null) {
                return new ArrayList(0);
            }

            List<Track> trackList = new ArrayList<>(cursor.getCount());

            Track t;
            if (cursor.moveToFirst()) {
                do {
                    // Each member id is loaded as a full Track. Ids for which getTrackById returns
                    // null are skipped, so the list can be shorter than the row count.
                    t = MediaUtils.getTrackById(cursor.getInt(0), p_context);
                    if (t != null) {
                        trackList.add(t);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            return trackList;
        }
        return null;
    }

    /** Retrieves a Genre object, from a name attribute.
     *
     * @return The newly created Genre object.
     * If nothing is found or an error occurs, null is returned. */
    public static Genre getGenre(String pGenreName, Context pContext) {
        if (pContext == null || pGenreName == null) {
            return null;
        }


        String[] projection = new String[]{MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME};
        // Matches the name exactly through the 'NAME =?' selection, with the name as its argument.
        Cursor cursor = ContentQueries.queryContent(pContext, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Genres.NAME + " =?",
                new String[]{pGenreName},
                MediaStore.Audio.Genres.NAME);

        if (cursor != null) {
            Genre retVal;
            cursor.moveToFirst();
            // Only the first matching row is used; with no match the result is null.
            if (cursor.getCount() > 0) {
                retVal = new Genre(cursor.getInt(0), cursor.getString(1));
            } else {
                retVal = null;
            }
            cursor.close();
            return retVal;
        } else {
            return null;
        }
    }

    /** Returns the genre name of the track with the given audio ID. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getGenreName(int audioId, Context pContext) {
        String name = null;
        String[] projection = new String[]{MediaStore.Audio.Genres.NAME};
        // Asks for the genres that contain the given audio id, sorted by name, so the name that
        // comes first alphabetically is returned.
        Cursor cursor = ContentQueries.queryContent(pContext, MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId), projection, null, null, MediaStore.Audio.Genres.NAME);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                try {
                    // A failure while reading the name returns null at once. With no rows, name
                    // stays null.
                    name = cursor.getString(0);
                } catch (Exception ex) {
                    return null;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

}
