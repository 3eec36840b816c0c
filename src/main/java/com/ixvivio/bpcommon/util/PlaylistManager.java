/*
 * Reads and changes audio playlists kept by the platform's MediaStore content provider, and moves
 * their tracks into playback. Playlists are found by name or id through playlist-table queries.
 * Members are ordered by PLAY_ORDER, and every append first reads the highest existing order so
 * that new rows go after it. A favorites playlist is identified only by the fixed
 * FAVORITES_PLAYLIST_NAME: it is created when missing, and same-named copies are merged into the
 * first one found. M3U import and export turn between files and member lists through
 * PlaylistFileParser. Queue and playback actions hand lists built by getPlaylistTracks to
 * MediaUtils or PlaybackController.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.listeners.ParsedPlaylist;
import com.ixvivio.bpcommon.util.listeners.PlaylistFileParser;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.collections.primitive.ints.IntArrayList;

import org.jaudiotagger.audio.exceptions.CannotWriteException;

public final class PlaylistManager {

    /**
     * Shared projection whose order is relied on: readers take the id with getInt(0) and the name
     * with getString(1), so reordering it breaks getAllPlaylists, listPlaylists and
     * queryFavoritePlaylists.
     */
    private static final String[] playlistColumns = new String[]{
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
    };

    /**
     * Starts playback of the playlist's tracks in play order and returns whatever
     * MediaUtils.playTrackList reports; an id of -1 or a null context returns false before any
     * query.
     */
    @UiThread
    public static boolean queueTrack(Context context, int playlistId) {
        if (playlistId == -1 || context == null) return false;
        return MediaUtils.playTrackList(context, getPlaylistTracks(
                context, playlistId));
    }

    /**
     * Like queueTrack but plays the same track list shuffled, and also rejects an id of 0 as well
     * as -1.
     */
    @UiThread
    public static boolean dequeueTrack(Context context, int playlistId) {
        if (playlistId == 0 || playlistId == -1 || context == null) return false;
        return MediaUtils.playTracksShuffled(context, getPlaylistTracks(
                context, playlistId));
    }

    /**
     * Appends the playlist's tracks to the playback queue; ids 0 and -1 and a null context return
     * silently with nothing queued.
     */
    @UiThread
    public static void removeTrack(Context context, int playlistId) {
        if (playlistId == 0 || playlistId == -1 || context == null)
            return;

        List songList = getPlaylistTracks(
                context, playlistId);

        MediaUtils.appendTracksToQueue(context, songList);
    }

    /**
     * @return boolean (successful)
     */
    private static boolean appendTracks(Context context, int[] songIds, int playlistId) {
        // Inserts the given audio ids after the current last member, in array order. Every step,
        // including the order query, runs inside the try, so any exception is logged and turns
        // into false.
        if (songIds == null || context == null || playlistId == -1) return false;

        ContentValues values[] = new ContentValues[songIds.length];

        ContentResolver resolver = context.getContentResolver();

        try {
            // Get last play order value
            int offset = 1; // Default to no offset
            {
                int index = 0;
                String[] projection = new String[1];
                projection[0] = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                // Sorting by PLAY_ORDER descending puts the highest existing order in the first
                // row, which is the only row read.
                Cursor cursor = resolver.query(uri, projection, null, null,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                        // With members at orders 1..5, offset becomes 5; an empty playlist leaves
                        // the default 1.
                        offset = cursor.getInt(index);
                    }
                    cursor.close();
                }
            }

            for (int i = 0; i < songIds.length; i++) {
                values[i] = new ContentValues();
                // New orders are offset+i+1: after a highest order of 5, three ids get 6, 7 and 8;
                // in an empty playlist they get 2, 3 and 4.
                values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, offset + i + 1);
                values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            }

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            // An empty songIds array yields a zero-length values array, so nothing is inserted and
            // the method still returns true; createPlaylistWithTracks relies on this when it
            // creates the empty favorites playlist.
            resolver.bulkInsert(uri, values);
        } catch (Exception e) {
            Crashlytics.logException(e);

            return false;
        }

        return true;
    }

    public static boolean appendTracks(Context context, List songList, int playlistId) {
        // Rejects a null or empty list, a playlist id of -1 and a null context before touching the
        // resolver; each element is later cast to Track.
        if (songList == null || songList.isEmpty()) {
            new StringBuilder("songList: ").append(songList);

            return false;
        }
        if (playlistId == -1 || context == null) {
            new StringBuilder("Context: ").append(context);

            return false;
        }

        List<ContentValues> songIds = new ArrayList<ContentValues>(songList.size());

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        // Get last play order value
        int offset = 1; // Default to no offset
        // The internal volume is only tried if the external members URI comes back null.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        if (uri == null) {
            uri = MediaStore.Audio.Playlists.Members.getContentUri("internal", playlistId);
        }
        {
            int index = 0;
            String[] projection = new String[1];
            projection[0] = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

            // Unlike the array overload, this query sits outside the try, so a provider exception
            // here reaches the caller instead of returning false.
            Cursor cursor = resolver.query(uri, projection, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                    offset = cursor.getInt(index);
                }
                cursor.close();
            }
        }

        // The loop index, not the count of accepted tracks, feeds the order, so skipped elements
        // leave gaps: after a highest order of 5, a list of three tracks whose second is null gets
        // orders 6 and 8.
        for (int i = 0; i < songList.size(); i++) {
            Track song = (Track) songList.get(i);
            if (song == null)
                continue;
            int songId = song.id;

            // Tracks with id -1 have no MediaStore row to point to and are left out.
            if (songId == -1) {
                continue;
            }
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, offset + i + 1);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            songIds.add(values);
        }
        boolean success;
        try {
            // Only the bulk insert is guarded; any exception it throws becomes false, while
            // success means no exception, whatever row count the provider returns.
            resolver.bulkInsert(uri,
                    songIds.toArray(new ContentValues[songIds.size()]));

            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Adds a song at the end of the given playlist.
     *
     * @return always true
     */
    public static boolean addTrackToPlaylist(Track song, Playlist playlist, Context context) {
        // The insert result is ignored and song, playlist and context are dereferenced unchecked,
        // so a null argument throws instead of returning false.
        insertTrack(context.getContentResolver(), song.id, playlist.id);
        return true;
    }

    /**
     * @param song     - Song to check for
     * @param activity - Context of the activity
     * @return true if the song is in the favorites playlist
     */
    public static boolean isFavorite(Track song, Context activity) {
        if (activity == null || song == null)
            return false;
        // getFavoriteSongs may create an empty favorites playlist or merge duplicate ones as a
        // side effect of this check.
        List favoritesList = getFavoriteSongs(activity);
        if (favoritesList != null) {
            // contains matches through Track.equals, so membership depends on how Track defines
            // equality.
            return favoritesList.contains(song);
        }
        return false;
    }

    /*
     * DB / Playlist methods
     */

    /**
     * Favorites
     */

    /**
     * adds a song to the "Favorites" playlist
     *
     * @param song     - the song to add
     * @param activity - Context of the activity
     * @return true if the song was added
     */
    public static boolean addFavorite(Track song, Activity activity) {
        // Adds the track to the favorites playlist, creating that playlist first if no playlist
        // has the favorites name, and reports the outcome through a Crouton message.
        if (activity == null || song == null)
            return false;

        Playlist favoritesPlaylist = getFavoritesPlaylist(activity);
        if (favoritesPlaylist == null) {
            // A missing favorites playlist is created empty, and then looked up
            // again to get its id.
            if (createPlaylistWithTracks(
                    PlaylistManager.FAVORITES_PLAYLIST_NAME,
                    new int[0], activity)) {
                favoritesPlaylist = getFavoritesPlaylist(activity);
                if (favoritesPlaylist == null) {
                    // Queued messages are cleared first, so only this error shows, without earlier
                    // toasts lining up before it.
                    Crouton.cancelAllCroutons();
                    Crouton.showText(activity, R.string.Error_unknown,
                            Style.QUICKADD);
                    return false;
                }
            } else {
                Crouton.cancelAllCroutons();
                Crouton.showText(activity, R.string.Error_unknown,
                        Style.QUICKADD);
                return false;
            }
        }

        // insertTrack does not check for an existing entry, so favoriting a track that is already
        // there adds a second member row with a higher order.
        if (insertTrack(activity.getContentResolver(), song.id,
                favoritesPlaylist.id)) {
            Crouton.cancelAllCroutons();
            Crouton.showText(
                    activity,
                    activity.getString(R.string.X_Added_To_Favorites,
                            song.title), Style.QUICKADD);
            // Listeners are told of a state change after the insert whether it succeeded or not,
            // so a view of the favorite state can refresh either way.
            PlaybackController.getInstance().notifyStateChange();
            return true;
        } else {
            Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Error_unknown,
                    Style.QUICKADD);
            PlaybackController.getInstance().notifyStateChange();
            return false;
        }
    }

    /**
     * Removes a song from the Favorites playlist
     *
     * @param song     - the song to remove
     * @param activity - Context of the activity
     * @return true if the song was removed
     */
    public static boolean removeFavorite(Track song, Activity activity) {
        if (activity == null || song == null)
            return false;

        // Unlike addFavorite, a missing favorites playlist is not created here; the call just logs
        // and returns false.
        Playlist favoritesPlaylist = getFavoritesPlaylist(activity);
        if (favoritesPlaylist == null) {
            Crashlytics.log("Error in removeFavorite, favoritesPlaylist was NULL!");
            return false;
        }

        // deleteTrackById removes every member row with this audio id, so all duplicate entries of
        // the track leave favorites at once.
        if (deleteTrackById(activity.getContentResolver(), song.id,
                favoritesPlaylist.id)) {
            Crouton.cancelAllCroutons();
            Crouton.showText(
                    activity,
                    activity.getString(R.string.X_Removed_From_Favorites,
                            song.title), Style.QUICKREMOVE);
            PlaybackController.getInstance().notifyStateChange();
            return true;
        } else {
            Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Error_unknown,
                    Style.QUICKREMOVE);
            // On failure no state-change notification is sent, unlike the failure path of
            // addFavorite.
            return false;
        }
    }

    /**
     * Inserts the specified song ID at the end of the specified playlist.
     *
     * @param resolver   - ContentResolver to use
     * @param songId     - ID of the song to insert
     * @param playlistId - ID of the playlist to insert the song into
     * @return true if the song was inserted
     */
    private static boolean insertTrack(ContentResolver resolver, int songId,
                                       int playlistId) {
        // Guards with -1 as the "no id" value for both song and playlist; a null resolver also
        // returns false.
        if (resolver == null || songId == -1 || playlistId == -1
                )
            return false;

        String[] projection = new String[1];
        projection[0] = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);

        // Get last play order
        Cursor cursor = resolver.query(uri, projection, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");

        // Stays 1 when the playlist is empty, so the first insert gets order 2; with a highest
        // order of 7, the new member gets 8.
        int lastOrder = 1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor
                        .getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                lastOrder = cursor.getInt(index);
            }
            cursor.close();
        }

        ContentValues values = new ContentValues(2);
        // The pre-increment stores one past the highest order read above.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                ++lastOrder);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);

        try {
            // A null result URI and any Throwable from the provider both count as failure.
            return resolver.insert(uri, values) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Inserts at the caller's exact order without reading or shifting existing members, so two
     * rows can end up sharing an order.
     */
    public static boolean insertTrackAt(ContentResolver resolver, int songId,
                                        int playlistId, int order) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistId);

            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);

            return resolver.insert(uri, values) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Get the playorder value stored for a particular song entry in a playlist
     *
     * @return the play order, 1 if the song was not found, -1 on error
     */
    public static int getMemberId(ContentResolver resolver, int songId,
                                        int playlistId) {
        // Returns 1 both when no member has this audio id and when the member really has order 1,
        // so callers cannot tell those cases apart; -1 means the query threw.
        int lastOrder = 1;
        try {
            String[] projection = new String[1];
            projection[0] = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistId);

            // The id is an int, so the concatenated condition holds only digits, such as "audio_id
            // == 42".
            String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " == "
                    + songId;

            // With no sort order, the row read is whichever the provider returns first when the
            // track appears several times.
            Cursor cursor = resolver.query(uri, projection, where, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastOrder = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppUtils.reportError();

            return -1;
        }
        return lastOrder;
    }

    /**
     * Same lookup as getMemberId, but reads the last returned row, so for a track listed several
     * times it picks the entry removeDuplicates deletes.
     */
    private static int getLastPlayOrder(ContentResolver resolver, int songId,
                                        int playlistId) {
        int lastOrder = 1;
        try {
            String[] projection = new String[1];
            projection[0] = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistId);

            String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " == "
                    + songId;

            Cursor cursor = resolver.query(uri, projection, where, null, null);

            if (cursor != null) {
                if (cursor.moveToLast()) {
                    lastOrder = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppUtils.reportError();

            return -1;
        }
        return lastOrder;
    }

    /**
     * Create a playlist with the given songIds in it
     *
     * @param playlistName - Name of the playlist
     * @param songIds      - an array of songIds
     * @return true if the playlist was created and the songs were added
     */
    private static boolean createPlaylistWithTracks(
            String playlistName, int[] songIds, Context context) {
        // Creates a playlist under the trimmed name, first deleting one existing playlist of that
        // name, then appends the ids. A null context or empty name returns false.
        if (context == null)
            return false;
        else {
            try {
                // Length is checked before trimming, so a blank name like "  " passes and is
                // stored as an empty string, while a null name throws inside the try and returns
                // false.
                if (playlistName.length() > 0) {

                    playlistName = playlistName.trim();

                    ContentResolver resolver = context.getContentResolver();
                    Uri uri;

                    // getPlaylistId gives only the first match, so at most one same-named playlist
                    // is removed here, unlike the loop in createPlaylist.
                    int playlistId = getPlaylistId(playlistName, context);
                    if (playlistId >= 0) {
                        deletePlaylist(context, playlistId);
                    }

                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                    // DATE_ADDED is stored in seconds since the epoch, hence the division of the
                    // millisecond clock by 1000.
                    values.put(MediaStore.Audio.Playlists.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    uri = MediaStore.Audio.Playlists
                            .getContentUri("external");

                    resolver.insert(uri, values);

                    // The new id is found again by name; if the insert failed, the lookup yields
                    // -1 and appendTracks returns false.
                    return appendTracks(context, songIds,
                            getPlaylistId(playlistName, context));
                }
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    public static boolean renamePlaylist(String name, int customId,
                                         Context context) {
        // Renames by _ID and returns true when at least one row changed; other playlists with the
        // same name are neither checked nor removed.
        if (context == null || name == null || customId == -1)
            return false;
        else {
            try {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = MediaStore.Audio.Playlists
                        .getContentUri("external");
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name.trim());
                return resolver.update(
                        uri,
                        values,
                        MediaStore.Audio.Playlists._ID + "=?",
                        new String[]{String.valueOf(customId)}) > 0;
            } catch (Exception e) {
                AppUtils.reportError();
                return false;
            }
        }
    }

    /**
     * Creates a playlist with the specified name, replacing any playlist with
     * the same name, and adds the given songs to it.
     */
    public static boolean createPlaylist(String name, List songList,
                                         Context context) {
        // Null or empty names return false; the later trim means a name of spaces still passes
        // this check.
        if (context == null || name == null || name.length() == 0) {
            return false;
        }

        if (name.length() > 0) {
            // The trimmed name is used for both the duplicate lookup and the insert, so " Mix "
            // replaces an existing "Mix".
            name = name.trim();
            ContentResolver resolver = context.getContentResolver();
            Uri uri;

            int playlistId = getPlaylistId(name, context);
            // The loop repeats until no playlist with this name is found, so every duplicate is
            // removed before the new one is inserted. A delete that fails ends it with false, so
            // no second playlist with the same name is created.
            while (playlistId >= 0) {
                new StringBuilder("Deleting playlist: ").append(name)
                        .append(" id: ").append(playlistId);
                if (!deletePlaylist(context, playlistId)) return false;
                playlistId = getPlaylistId(name, context);
            }

            try {

                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name);
                values.put(MediaStore.Audio.Playlists.DATE_ADDED,
                        System.currentTimeMillis() / 1000);
                // The insert's returned URI is the success signal when no songs are given.
                uri = resolver.insert(MediaStore.Audio.Playlists
                        .getContentUri("external"), values);

                // With no songs the result only tells whether the playlist row was inserted.
                if (songList == null || songList.isEmpty()) {
                    new StringBuilder("Created playlist uri: ").append(uri);
                    return uri != null;
                } else {
                    // The playlist row stays in place even if appending the songs fails and false
                    // is returned.
                    return appendTracks(context, songList, getPlaylistId
                            (name, context));
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean deletePlaylist(Context context, int playlistId) {
        // Ids of -1 and a null context are rejected; other ids go to the provider, and a missing
        // one just deletes nothing and returns false.
        if (playlistId == -1 || context == null)
            return false;
        try {
            // Remove the playlist's members first
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistId);
            // Member rows go first and the count this delete returns is not checked, so a playlist
            // with no members is still deleted.
            context.getContentResolver().delete(uri, null, null);

            ContentResolver resolver = context.getContentResolver();
            Uri MediaUri = MediaStore.Audio.Playlists
                    .getContentUri("external");
            // True only when the playlist row itself was deleted.
            return resolver.delete(MediaUri,
                    MediaStore.Audio.Playlists._ID + "=?",
                    new String[]{String.valueOf(playlistId)}) > 0;
        } catch (IllegalStateException e) {
            // Illegal-state and unsupported-operation failures are sent to Crashlytics, plain SQL
            // errors are swallowed silently, and anything else goes through AppUtils.logException;
            // all of them return false.
            Crashlytics.logException(e);
            return false;
        } catch (UnsupportedOperationException e) {
            Crashlytics.logException(e);
            return false;
        } catch (SQLException e) {
            return false;
        } catch (Throwable e) {
            AppUtils.logException(e);
            return false;
        }
    }

    /**
     * Lists all playlists except the favorites playlist, with their track counts.
     */
    public static List getAllPlaylists(Context c) {
        // Returns null for a null context, otherwise a list that may be empty; each entry also
        // carries its member count.
        List playlists = null;
        if (c != null) {
            Cursor mCursor = ContentQueries.queryContent(
                    c,
                    MediaStore.Audio.Playlists.getContentUri("external"),
                    playlistColumns, null, null,
                    MediaStore.Audio.Playlists.NAME);
            if (mCursor == null) {
                playlists = new ArrayList<Playlist>(0);
            } else {
                playlists = new ArrayList<Playlist>(mCursor.getCount());
                mCursor.moveToFirst();
                // A "count(*)" projection on each members URI makes the provider return the member
                // total in one row, one column.
                String[] projection = new String[]{"count(*)"};
                for (int i = 0; i < mCursor.getCount(); i++) {
                    // An exception while reading a row drops only that playlist; the outer cursor
                    // still advances below, so the remaining rows are read.
                    try {
                        String title = mCursor.getString(1);
                        // A null-named playlist is kept here, while listPlaylists drops it; only
                        // the favorites name is excluded.
                        if (title == null || !title.equals(FAVORITES_PLAYLIST_NAME)) {
                            Playlist playlist = new Playlist(
                                    mCursor.getInt(0), title);
                            Cursor mCursor2 = ContentQueries.queryContent(
                                    c,
                                    MediaStore.Audio.Playlists.Members.getContentUri(
                                            "external", playlist.id),
                                    projection, null, null, null);
                            if (mCursor2 != null) {
                                if (mCursor2.moveToFirst()) {
                                    playlist.trackCount = mCursor2.getInt(0);
                                }
                                mCursor2.close();
                            }
                            playlists.add(playlist);
                        }
                    } catch (Exception e) {
                    }
                    mCursor.moveToNext();
                }
                mCursor.close();
            }
        }
        return playlists;
    }

    public static final String FAVORITES_PLAYLIST_NAME = "BlackPlayer Favorites";

    /**
     * List all playlists on device except the favorites playlist
     *
     * @param context
     * @return - A list containing the playlists, empty if there aren't any;
     * NULL only if context is NULL
     */
    @Nullable
    public static List listPlaylists(Context context) {
        // Same listing as getAllPlaylists but without member counts, and null-named playlists are
        // left out.
        if (context == null) {
            return null;
        }

        Cursor cursor = null;

        try {
            // A query exception is swallowed and leaves the cursor null, so the caller gets an
            // empty list.
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists
                            .getContentUri("external"),
                    playlistColumns, null, null,
                    MediaStore.Audio.Playlists.NAME);
        } catch (Exception e) {
        }

        if (cursor == null) {
            return new ArrayList<Playlist>(0);
        }

        List playlists = new ArrayList<Playlist>(cursor.getCount());
        // A new cursor starts before the first row, so moveToNext visits every row, the first one
        // included.
        while (cursor.moveToNext()) {
            String title = cursor.getString(1);
            if (title != null && !title.equals(FAVORITES_PLAYLIST_NAME)) {
                playlists.add(new Playlist(cursor.getInt(0), title));
            }
        }

        cursor.close();
        return playlists;
    }

    /**
     * Returns the favorites' tracks in play order, an empty list after creating a missing
     * favorites playlist, or null for a null context, a failed merge or any exception.
     */
    public static List getFavoriteSongs(Context activity) {
        if (activity == null) {
            return null;
        }
        try {

            // The query returns every playlist with the favorites name; more than one can exist,
            // and that case is handled by merging.
            List<Playlist> playlists = queryFavoritePlaylists(activity);

            if (playlists == null || playlists.isEmpty()) {

                // The literal is the same text as FAVORITES_PLAYLIST_NAME; the result is ignored,
                // and the caller gets an empty list either way.
                createPlaylist("BlackPlayer Favorites", new ArrayList(0),
                        activity);

                return new ArrayList(0);
            }

            List favoriteSongs;

            int size = playlists.size();

            if (size > 1) {

                new StringBuilder("Found multiple Playlists!").append(playlists);

                // Members of the extra playlists are moved into the first one found, and the
                // extras are deleted.
                Playlist mergedPlaylist = mergeFavoritePlaylists(playlists, activity);
                if (mergedPlaylist != null) {
                    new StringBuilder("Success Merged into ID:").append(mergedPlaylist.id);
                    favoriteSongs = getPlaylistTracks(activity, mergedPlaylist.id);
                } else {
                    favoriteSongs = null;
                }

            } else {

                favoriteSongs = getPlaylistTracks(activity, playlists.get(0).id);
            }

            return favoriteSongs;

        } catch (Throwable e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Gives the id of the first playlist with the favorites name, or -1 when none exists.
     */
    public static int getFavoritesId(Context context) {
        try {

            return getPlaylistId(FAVORITES_PLAYLIST_NAME, context);

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * getPlaylistByName returns the last matching row, so with duplicates this can differ from the
     * playlist getFavoritesId reports.
     */
    public static Playlist getFavoritesPlaylist(Context activity) {
        if (activity == null)
            return null;
        return getPlaylistByName(activity, PlaylistManager.FAVORITES_PLAYLIST_NAME);
    }

    /**
     * Resolves each M3U entry to a library track and builds a playlist from the resolved ones,
     * replacing any playlist with the same name. Any Throwable gives false.
     */
    public static boolean importM3u(Context context, String filePath, String playlistName) {
        try {
            if (context == null || filePath == null || playlistName == null) {
                return false;
            }
            List songList = null;
            // The parent directory of the playlist file is where bare file names in the entries
            // are looked for.
            String folder = new File(filePath).getParent();
            ParsedPlaylist parsed = PlaylistFileParser.parse(filePath);
            if (parsed != null && parsed.entries != null && parsed.entries.length != 0) {
                songList = new ArrayList();
                String[] entries = parsed.entries;
                new StringBuilder("URL SIZE:").append(entries.length).append(" FIRST: ").append(entries[0]);
                // If the path has no parent, the path itself is used as the base.
                String basePath = folder != null ? folder : filePath;
                for (int i = 0; i < entries.length; i++) {
                    String entry = entries[i];
                    AppUtils.debugLog(context, "Searching for Track:" + entry);
                    if (entry == null) {
                        continue;
                    }
                    Track track = null;
                    // Entries without a folder are looked up next to the playlist file first
                    if (!entry.contains("/")) {
                        // A trailing slash is removed so that joining gives one separator: base
                        // "/music/" and entry "a.mp3" become "/music/a.mp3".
                        if (basePath.length() > 0 && basePath.charAt(basePath.length() - 1) == '/') {
                            basePath = basePath.substring(0, basePath.length() - 1);
                        }
                        // An empty entry makes charAt(0) throw, and the outer catch then fails the
                        // whole import, not just that entry.
                        if (entry.charAt(0) == '/') {
                            entry = entry.substring(1);
                        }
                        track = MediaUtils.getTrackByPath(basePath + "/" + entry, context);
                    }
                    // If the base-folder guess found nothing, or the entry had a folder, the entry
                    // is tried as a path on its own.
                    if (track == null) {
                        track = MediaUtils.getTrackByPath(entry, context);
                    }
                    if (track != null) {
                        songList.add(track);
                    }
                }
                new StringBuilder("Found tracks:").append(songList.size());
            }
            // The playlist is only created when at least one entry resolved to a track; otherwise
            // nothing is changed and false is returned.
            if (songList != null && !songList.isEmpty()) {
                return PlaylistManager.createPlaylist(
                        playlistName, songList, context);
            }
        } catch (Throwable e) {
            AppUtils.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Writes the playlist as an M3U file at path. Tracks in the file's folder are written by file
     * name and the rest by full path. False for null arguments, an empty playlist or a path with
     * no parent.
     */
    public static boolean exportM3u(Context context, String path, Playlist playlist) throws CannotWriteException {
        if (context == null || path == null || playlist == null)
            return false;
        List<Track> trackList = getPlaylistTracks(context, playlist.id);
        // getPlaylistTracks always returns a list, so isEmpty is safe without a null check.
        if (trackList.isEmpty())
            return false;

        File file = new File(path);

        String folder = file.getParent();
        if (folder == null)
            return false;
        File folderFile = new File(folder);
        List entries = new ArrayList(trackList.size());

        // Writing "/sdcard/Music/list.m3u" in an existing folder, a track at "/sdcard/Music/a.mp3"
        // is written as "a.mp3", while "/sdcard/Other/b.mp3" keeps its full path.
        for (Track track : trackList) {
            File trackFile = track.getFile();
            String parentFolder = trackFile != null ? trackFile.getParent() : null;

            if (parentFolder == null) {
                // No folder to compare with, the full path is written below
            } else if (folderFile.isDirectory()) {
                if (folderFile.getAbsolutePath().equals(parentFolder)) {
                    new StringBuilder("Adding M3U: ").append(track.getFileName());
                    entries.add(track.getFileName());
                    continue;
                }
            } else if (folderFile.getParent().equals(parentFolder)) {
                // When the target folder is not an existing directory, tracks are matched against
                // that folder's own parent instead.
                new StringBuilder("Adding M3U: ").append(track.getFileName());
                entries.add(track.getFileName());
                continue;
            }

            new StringBuilder("Adding M3U: ").append(track.path);
            entries.add(track.path);
        }

        // Entries go to PlaylistFileParser for formatting, in play order.
        String content = PlaylistFileParser.format(entries);
        FileOutputStream out = null;
        try {
            // A file that could not be created throws CannotWriteException, but the Throwable
            // catch below turns it into false, so the declared exception does not leave this
            // method from here.
            if (!file.exists() && !file.createNewFile()) {
                throw new CannotWriteException();
            }
            // FileOutputStream without append truncates, so an existing file is overwritten
            // entirely.
            out = new FileOutputStream(file);
            // getBytes uses the platform default charset for the file's encoding.
            out.write(content.getBytes());
            out.close();
            return true;
        } catch (Throwable t) {
            AppUtils.logException(t);
            return false;
        } finally {
            // After a successful write the stream is closed a second time here, which has no
            // further effect; close errors are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * For each audio id appearing more than once in trackList, deletes one member row, the last
     * one the provider returns for that id. Returns the number of deletions, or -1 for null or
     * empty input.
     */
    public static int removeDuplicates(Context context, Playlist playlist, List trackList) {
        if (playlist == null || context == null || AppUtils.isNullOrEmpty(trackList)) {
            return -1;
        }
        // Remembers ids already handled so each distinct id is counted and removed once per call.
        IntArrayList addedTracks = new IntArrayList(trackList.size());
        int count = 0;

        for (Track t : (List<Track>) trackList) {
            if (addedTracks.contains(t.id)) {
                continue;
            }
            addedTracks.add(t.id);
            // See if there are duplicate entries
            int id = t.id, duplicates = 0;
            // A full second pass counts occurrences, so the work grows with the square of the list
            // length.
            for (Track t2 : (List<Track>) trackList) {
                if (t2.id == id) {
                    ++duplicates;
                }
            }

            if (duplicates > 1) {
                // An id listed three times still causes only one deletion in this call, leaving
                // two entries.
                int lastPlayOrder = getLastPlayOrder(context.getContentResolver(), t.id, playlist.id);

                // removeMember deletes by play order, so any other members sharing that order are
                // removed too.
                if (removeMember(context.getContentResolver(), lastPlayOrder, playlist.id)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static Track getCurrentSong(Context context) {
        return MediaUtils.getCurrentTrack(context);
    }

    /**
     * Returns null for a null context, no match or any exception; with several matches, the loop
     * keeps overwriting, so the last row wins.
     */
    private static Playlist getPlaylistByName(Context c, String playlistName) {
        try {
            if (c == null) {
                return null;
            }
            Cursor mCursor;
            String[] projection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
            };
            String where = MediaStore.Audio.Playlists.NAME + " =?";
            String whereVal[] = {playlistName};
            Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
            mCursor = c.getContentResolver().query(uri, projection, where, whereVal,
                    null);

            if (mCursor == null) {
                return null;
            }
            Playlist playlist = null;
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                playlist = new Playlist(mCursor.getInt(0),
                        mCursor.getString(1));
                mCursor.moveToNext();
            }
            mCursor.close();
            return playlist;
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Track related methods
     */

    public static final Track getSongById(int id, Context context) {

        // Returns null for id -1, a null context or no matching row.
        if (id == -1 || context == null) {
            return null;
        } else {

            // The id is an int, so the selection holds only digits.
            String where = MediaStore.Audio.Media._ID + " = " + id;

            String[] projection = new String[]{"title", "artist", "_data", "_id",
                    "album_id", "album", "track", "duration"};

            Cursor cursor = ContentQueries.queryContent(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, where, null, null);

            List songs = new ArrayList();
            Track song = null;

            // Reads every row but keeps only the last Track built for the result.
            while (cursor != null) {
                if (cursor.moveToNext()) {
                } else {
                    break;
                }
                song = new Track();
                song.title = cursor.getString(0);
                song.artist = cursor.getString(1);
                song.path = cursor.getString(2);
                song.id = cursor.getInt(3);
                song.albumId = cursor.getInt(4);
                song.album = cursor.getString(5);
                song.trackNumber = cursor.getInt(6);
                song.duration = cursor.getInt(7);

                songs.add(song);
            }

            if (cursor != null) {
                cursor.close();
            }

            if (songs.isEmpty()) {
                return null;
            } else {
                return song;
            }
        }
    }

    /**
     * Reads the audio ids from a playlist members cursor.
     */
    private static int[] readTrackIds(Cursor songsCursor) {
        // The caller owns the cursor and closes it; this only reads it from the first row on, one
        // int per row.
        int idList[];

        if (songsCursor == null) {
            idList = new int[]{};
        } else {
            idList = new int[songsCursor.getCount()];
            songsCursor.moveToFirst();
            int idColumn;
            try {
                // Falls back to the member row's _ID when the cursor has no AUDIO_ID column, in
                // which case the values are row ids rather than audio ids.
                idColumn = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException e) {
                idColumn = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
            }

            for (int i = 0; i < idList.length; i++) {
                idList[i] = songsCursor.getInt(idColumn);
                songsCursor.moveToNext();
            }
        }
        return idList;
    }

    /**
     * Returns tracks in PLAY_ORDER, never null; id -1 or a null context gives an empty list.
     */
    public static List getPlaylistTracks(Context context, long playlistId) {
        if (playlistId == -1 || context == null) {
            return new ArrayList(0);
        } else {
            List trackList;
            int trackIds[];
            String[] projection = new String[1];
            projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistId);

            Cursor songsCursor = ContentQueries.queryContent(context, uri,
                    projection, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);

            if (songsCursor != null) {
                trackList = new ArrayList(songsCursor.getCount());
                int idList[] = readTrackIds(songsCursor);
                trackIds = idList;
                songsCursor.close();
            } else {
                trackList = new ArrayList();
                trackIds = new int[0];
            }
            // Ids for which MediaUtils.getTrackById returns null are dropped, so the list can be
            // shorter than the member count.
            for (int trackId : trackIds) {
                Track song = MediaUtils.getTrackById(trackId, context);
                if (song != null) {
                    trackList.add(song);
                }
            }

            return trackList;
        }
    }

    /**
     * Returns every playlist named FAVORITES_PLAYLIST_NAME in provider order, or null for a null
     * context, a null cursor or an exception.
     */
    private static List queryFavoritePlaylists(Context context) {
        if (context == null) {
            return null;
        }
        try {

            String where = MediaStore.Audio.Playlists.NAME + " =?";
            String whereVal[] = {FAVORITES_PLAYLIST_NAME};
            Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
            Cursor mCursor = ContentQueries.queryContent(context, uri,
                    playlistColumns, where, whereVal, null);

            if (mCursor == null) {
                return null;
            }

            List playlists = new ArrayList(
                    mCursor.getCount());
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                Playlist playlist = new Playlist(mCursor.getInt(0),
                        mCursor.getString(1));
                playlists.add(playlist);
                mCursor.moveToNext();
            }
            mCursor.close();
            return playlists;
        } catch (Exception e) {
            AppUtils.reportError();
            return null;
        }
    }

    /**
     * @param playlists - Contains all favorite playlists, and the first one in the list
     *                  will be the sole selected one.
     * @return the playlist the others were merged into
     */
    private static Playlist mergeFavoritePlaylists(List playlists, Context context) {
        // Keeps the first playlist, moves the others' tracks into it, then deletes those others.
        // Null, empty input and a null context give null.
        if (playlists == null || playlists.isEmpty() || context == null)
            return null;

        if (playlists.size() == 1)
            return (Playlist) playlists.get(0);

        // remove(0) changes the caller's list, so afterwards it holds only the playlists that are
        // deleted below.
        Playlist mainPlaylist = (Playlist) playlists.remove(0);

        List trackList = new ArrayList();

        for (Playlist playlist : (List<Playlist>) playlists) {
            trackList.addAll(getPlaylistTracks(context, playlist.id));
            // Deletion results are ignored; a playlist that fails to delete keeps its tracks and
            // also has them copied.
            deletePlaylist(context, playlist.id);
        }

        // Tracks already in the main playlist are not checked, so a track favorited in two copies
        // ends up listed twice; the append result is ignored.
        appendTracks(context, trackList, mainPlaylist.id);

        return mainPlaylist;
    }

    /**
     * Looks up the id of the playlist with the given name.
     *
     * @param playlistName - name of the playlist as is in the DB
     * @return playlistId - the id, or -1 if there is no such playlist
     */
    private static int getPlaylistId(String playlistName, Context context) {
        // Starts at -1, which stays the result for a null context, a null cursor or no match.
        int playlistId = -1;

        if (context != null) {
            Cursor mCursor = ContentQueries.queryContent(context,
                    MediaStore.Audio.Playlists.getContentUri("external"),
                    new String[]{MediaStore.Audio.Playlists._ID},
                    MediaStore.Audio.Playlists.NAME + "=?",
                    new String[]{playlistName}, null);

            // See if playlist exists
            if (mCursor != null) {
                mCursor.moveToFirst();
                // Only the first matching row is read, so with same-named playlists the id
                // returned depends on provider order.
                if (!mCursor.isAfterLast()) {
                    playlistId = mCursor.getInt(0);
                } else {
                    playlistId = -1;
                }
                mCursor.close();
            }
        }
        return playlistId;
    }

    /**
     * Moves a member to a new order by updating a members URI with the given id appended as a path
     * segment and the "move=true" query parameter. True when any row changed.
     */
    public static boolean moveTrack(ContentResolver resolver, long playlistId,
                                    int songId, int newPlayOrder) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members
                    .getContentUri("external", playlistId).buildUpon()
                    .appendEncodedPath(String.valueOf(songId))
                    .appendQueryParameter("move", "true").build();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                    newPlayOrder);

            // Only UnsupportedOperationException is caught; other provider exceptions reach the
            // caller.
            int res = resolver.update(uri, values, null, null);

            return res != 0;
        } catch (UnsupportedOperationException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Reads the member audio ids in play order and hands each track to the playback controller's
     * queue-head insert. True when the playlist had any members.
     */
    public static boolean enqueuePlaylist(Context context, int playlistId) {
        try {
            if (playlistId == -1 || context == null) {
                return false;
            } else {
                String[] projection = new String[1];
                projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;

                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", playlistId);

                Cursor cursor = ContentQueries.queryContent(context, uri,
                        projection, null, null,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER);

                if (cursor != null) {
                    int trackIds[] = readTrackIds(cursor);
                    cursor.close();

                    PlaybackController ph = PlaybackController
                            .getInstance();

                    for (int i = 0; i < trackIds.length; i++) {
                        // getTrackById's result is passed as is, even when no track was found for
                        // that id.
                        ph.insertAtQueueHead(MediaUtils.getTrackById(trackIds[i], context));
                    }

                    // Any exception, including one from the queue insert, gives false through the
                    // outer catch.
                    return trackIds.length > 0;
                }

                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every member row whose PLAY_ORDER equals playOrder; true when any row went. Id -1
     * and all exceptions give false.
     */
    public static boolean removeMember(ContentResolver resolver,
                                             int playOrder, int playlistId) {
        try {
            if (playlistId != -1) {
                Uri uri = MediaStore.Audio.Playlists.Members
                        .getContentUri("external", playlistId);

                int delRowID = resolver.delete(uri,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER + "=?",
                        new String[]{String.valueOf(playOrder)});

                return delRowID > 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Deletes all member rows for this audio id, so a track listed several times leaves
     * completely; true when any row went.
     */
    public static boolean deleteTrackById(ContentResolver resolver,
                                          int songId, int playlistId) {
        try {
            if (playlistId != -1) {
                // Delete the old entry
                Uri uri = MediaStore.Audio.Playlists.Members
                        .getContentUri("external", playlistId);

                int delRowID = resolver.delete(uri,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                        new String[]{String.valueOf(songId)});

                return delRowID > 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Deletes every member whose audio id is in the given array with one delete call; true when
     * any row went.
     */
    public static boolean deleteTracks(ContentResolver resolver, Integer[] tracksToDelApPostion, int playlistId) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members
                    .getContentUri("external", playlistId);

            // The ids are joined into the selection text, so an array of 3, 7 and 9 becomes
            // "audio_id IN (3, 7, 9)".
            int rowsDeleted = resolver.delete(uri,
                    String.format("audio_id IN (%s)", TextUtils.join(", ", tracksToDelApPostion)), null);

            return rowsDeleted > 0;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

}
