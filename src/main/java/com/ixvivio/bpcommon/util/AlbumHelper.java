/*
 * Reads albums and their tracks from the MediaStore audio tables and feeds them to the playback
 * queue. Album lists come from queryAlbums, which keeps its result in the shared soft reference
 * MediaUtils.artCacheRef, keyed by a request string. Single albums come from getAlbumById or
 * getAlbumByName. Albums with the same title are grouped: the first row becomes the main Album and
 * the rest are attached to it, and the queue and track methods read its tracks field as a list of
 * those Album objects. Queuing methods pass each track row to PlaybackController one at a time.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.BlacklistDatabase;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class AlbumHelper {
	
	/**
	 * Same as the three-argument form with filteredByBlacklist false. The sort order comes from
	 * SortOrders.getAlbumSorting for "default", with ALBUM_KEY passed in.
	 */
	public final static List getAlbums(Context context, boolean onlyMergedSubstitute) {
		if(context == null)
			return null;
		return queryAlbums(context, false, onlyMergedSubstitute, SortOrders.getAlbumSorting(context, "default", AlbumColumns.ALBUM_KEY));
	}
	
	public final static List getAlbums(Context context, boolean filteredByBlacklist, boolean onlyMergedSubstitute) {
		if(context == null)
			return null;
		return queryAlbums(context, filteredByBlacklist, onlyMergedSubstitute, SortOrders.getAlbumSorting(context, "default", AlbumColumns.ALBUM_KEY));
	}
	
	/**
	 * Column order matters: every reader below takes id, title, song count and artist from indexes
	 * 0 to 3.
	 */
	private final static String[] ALBUM_PROJECTION = new String[]{BaseColumns._ID, AlbumColumns.ALBUM, 
		AlbumColumns.NUMBER_OF_SONGS, AlbumColumns.ARTIST};
	
	/** The blacklist flag, merge flag and sort order that built the cached list. */
	private static String cachedAlbumsRequest;

	/**
	 * While the soft-referenced cached list survives, it is returned for a request with the same
	 * blacklist flag, merge flag and sort order; any other request queries again.
	 */
	private static List queryAlbums(Context context, boolean filteredByBlacklist, boolean onlyMergedSubstitute, final String sortOrder) {
		if(context == null)
			return null;
		List albums = null;
		// The cache key joins both flags and the sort order, e.g. blacklist true, merge false and
		// sort "album_key" give "true,false,album_key". Any change in one of them misses the
		// cache.
		final String request = filteredByBlacklist + "," + onlyMergedSubstitute + "," + sortOrder;
		// Both a live referent and a matching key are needed. Once the collector clears the soft
		// reference, the query runs again.
		if(MediaUtils.artCacheRef != null && MediaUtils.artCacheRef.get() != null && request.equals(cachedAlbumsRequest)){
			albums = (List) MediaUtils.artCacheRef.get();
			return albums;
		}
		
		Cursor cursor;
		String whereClause = null;
		if(filteredByBlacklist && UiPreferences.isBlacklistingEnabled(context)){
			BlacklistDatabase blacklistDatabase = BlacklistDatabase.getInstance(context);
			if(blacklistDatabase != null){
				final String [] blacklistedIds = blacklistDatabase.getAlbumIds();
				// Blacklisting applies only for 1 to 999 ids. An empty list, or one of 1000 or
				// more ids, leaves whereClause null, so every album is returned.
				if(blacklistedIds.length > 0 && blacklistedIds.length < 1000)
					whereClause = BaseColumns._ID + " NOT IN (" + TextUtils.join(",", blacklistedIds) + ")";
			}
		}
		cursor = ContentQueries.queryContent(context, Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, whereClause, null, sortOrder);
		if(cursor != null){
			albums = new ArrayList(cursor.getCount());

			Album album = null;
			while(cursor.moveToNext()){
				String albumTitle = cursor.getString(1);
				Album sourceAlbum = new Album(cursor.getInt(0), albumTitle, cursor.getInt(2), cursor.getString(3));

				// Merging joins only adjacent rows with equal titles, so it relies on the sort
				// order placing them together. Rows A(1), A(2), B(3) give two entries, with album
				// 2 attached under album 1; A, B, A would give three.
				if(onlyMergedSubstitute){
					// A row with a null title never merges and always starts a new entry.
					if(album != null && albumTitle != null &&  albumTitle.equals(album.title))
						album.addSubAlbum(sourceAlbum);
					else{
						albums.add(sourceAlbum);
						album = sourceAlbum;
					}
				}else{
					albums.add(sourceAlbum);
				}
			}
			
			cursor.close();
			// The cache and its key change only after a non-null cursor. A null cursor returns
			// null and leaves the previous cache in place.
			MediaUtils.artCacheRef = new SoftReference<List>(albums);
			cachedAlbumsRequest = request;

		}
		return albums;
	}
	/** Enqueue a specific album - Also clears all queues */
	public static void enqueueAlbumWithMessage(Activity activity, Album album){
		if(activity == null)
			return;
		// A missing album only produces an alert, and only on the main thread; off the main thread
		// the call returns silently.
		if(album == null){
			if(!AppUtils.isOnMainThread())
				return;
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
			return;
		}
		
		List subAlbums = album.tracks; // Mabye null
		
		PlaybackController controller = PlaybackController.getInstance();
		// Queues are cleared and shuffle is set to 0 before anything is inserted, so the album
		// replaces whatever was queued.
		controller.clearQueues();
		controller.setShuffleMode(0);
		// More than 5 attached albums are queued with one title query instead of one query per id.
		// queueAlbum makes the same switch at more than 4.
		if(subAlbums != null && subAlbums.size() > 5) {
			queueAlbumTracksByName(activity, album.title);
		} else {
			queueAlbumById(activity, album.id);
			if(subAlbums != null){
				for (Album mergedAlbum : (List<Album>) subAlbums) {
					if(mergedAlbum != null)
						AlbumHelper.queueAlbumById(activity, mergedAlbum.id);
				}
			}
		}
		// With crossfade and prepareNextOnDemand both on, playback advances with playNext;
		// otherwise startCurrent is called.
		if(controller.crossfadeEnabled && controller.prepareNextOnDemand)
			controller.playNext();
		else
			controller.startCurrent();
	}
	
	
	/**
	 * Adds an album to the queue without clearing it or starting playback. The main id is queued
	 * first, then each non-null attached album id, unless the title branch applies.
	 */
	public static void queueAlbum(Context context, Album album){
		if(context == null || album == null)
			return;
		
		List subAlbums = album.tracks; // Mabye null
		if(subAlbums != null && subAlbums.size() > 4) {
			queueAlbumTracksByName(context, album.title);
		} else {
			queueAlbumById(context, album.id);
			if(subAlbums != null){
				for (Album mergedAlbum : (List<Album>) subAlbums) {
					if(mergedAlbum != null)
						AlbumHelper.queueAlbumById(context, mergedAlbum.id);
				}
			}
			// notifyQueueChanged is called only in the per-id branch; the title branch does not
			// call it here.
			PlaybackController.getInstance().notifyQueueChanged();
		}
			
	}
	
	/**
	 * Queues every track whose album title equals albumTitle, across all album ids, in the saved
	 * "Album" track order. Each row's data path and id are passed to insertStreamAtHead.
	 */
	private static void queueAlbumTracksByName(Context context, String albumTitle){
		if(context == null || albumTitle == null)
			return;
			
		final String sortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
		// The title is bound as a selection argument, so quotes in it need no escaping.
		Cursor cursor = ContentQueries.queryContent(context, Media.EXTERNAL_CONTENT_URI, MEDIA_DATA_PROJECTION, AudioColumns.ALBUM + " =?", new String[]{albumTitle}, sortOrder);
		while(cursor != null && cursor.moveToNext()){				
			PlaybackController.getInstance().insertStreamAtHead(cursor.getString(1), cursor.getInt(0));
		}
		if(cursor != null)
			cursor.close();
	}
	
	
	/** Add tracks from a specific album */
	public static boolean addAlbumTracks(Context context, Album album) {
		if(context == null || album == null)
			return false;
		
		// With no attached albums, tracks are matched by album id. Otherwise they are matched by
		// title, which covers all merged albums at once.
		if (album.tracks == null || album.tracks.isEmpty()) {
			addTracksByAlbumObject(context, album);
		} else {
			String[] args = {album.title};
			// A null title skips the query entirely.
			if(args[0] != null && context != null){
				String trackSortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
				Cursor cursor = ContentQueries.queryContent( context, Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, AudioColumns.ALBUM + " =?", args, trackSortOrder);
				if(cursor != null){
					
					if(cursor.getCount() != 0){
						List queueTracks = new ArrayList(cursor.getCount());
						PlaybackController controller = PlaybackController.getInstance();
						
						while(cursor.moveToNext()){
							Track track = MediaUtils.getTrackById(cursor.getInt(0), context);
							if(track != null)
								queueTracks.add(track);
						}
						// Collected tracks are passed to removeTrackSilently from the last row to
						// the first.
						for (int i = queueTracks.size() - 1; i >= 0; i--) {
							controller.removeTrackSilently((Track)queueTracks.get(i));
						}
					}
					cursor.close();
				}
			}
		}
		// The controller is notified and refreshed on every call with a non-null context and
		// album. True is returned even when nothing matched or the cursor was null.
		PlaybackController controller = PlaybackController.getInstance();
		controller.notifyQueueChanged();
		controller.refreshQueue(true);
		return true;
	}

	/** Add all tracks with a specific album id */
	private static boolean addTracksByAlbumObject(Context context, Album album) {
		if(album == null || context == null)
			return false;
		// The integer id is concatenated into the selection, e.g. id 42 gives "album_id == 42".
		final String whereClause = AudioColumns.ALBUM_ID + " == " + album.id;
		final String sortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
		Cursor cursor = ContentQueries.queryContent(context, Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, whereClause, null, sortOrder);
		if(cursor != null){
			// Returns false for no matching rows or a null cursor, and true otherwise.
			// addAlbumTracks ignores this result.
			if(cursor.getCount() == 0) {
				cursor.close();
				return false;
			}
			
			List queueTracks = new ArrayList(cursor.getCount());
			PlaybackController controller = PlaybackController.getInstance();
			
			while(cursor.moveToNext()) {
				Track track = MediaUtils.getTrackById(cursor.getInt(0), context);
				if(track != null)
					queueTracks.add(track);
			}
			for (int i = queueTracks.size() - 1; i >= 0; i--) {
				controller.removeTrackSilently((Track)queueTracks.get(i));
			}
			
			cursor.close();
			return true;
		}
		return false;
	}
	
	/**
	 * The queuing methods read column 1 as the data path and column 0 as the id. The add path
	 * needs only the id.
	 */
	private final static String[] MEDIA_DATA_PROJECTION = new String []{BaseColumns._ID, Media.DATA};
	private final static String[] ID_PROJECTION = new String []{BaseColumns._ID};
	
	/**
	 * Queues the tracks of one album id in the saved "Album" track order; an id of -1 is treated
	 * as no album.
	 */
	public static void queueAlbumById(Context context, int albumId) {
		if(context == null || albumId == -1)
			return;
		final String selection = AudioColumns.ALBUM_ID + " == " + albumId;
		final String sortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
		Cursor cursor = ContentQueries.queryContent(context, Media.EXTERNAL_CONTENT_URI, MEDIA_DATA_PROJECTION, selection, null, sortOrder);
		if(cursor != null){		
			while(cursor.moveToNext()){				
				PlaybackController.getInstance().insertStreamAtHead(cursor.getString(1), cursor.getInt(0));
			}
			cursor.close();
		}
	}

	/**
	 * Finds albums that share a title, leaving out ignoreId. Returns null for no rows or a null
	 * cursor, but an empty list when the only match is ignoreId itself.
	 */
	public final static List getOtherAlbumsByName(String title, Context context, int ignoreId) {
		if(context == null || ignoreId == -1 || title == null || title.length() == 0)
			return null;
		// The title is quoted into SQL by doubling single quotes: Rock 'n' Roll becomes 'Rock
		// ''n'' Roll'.
		String whereClause = AlbumColumns.ALBUM + " == '" + (title.contains("'") ? title.replaceAll("'", "''") : title) + "' ";
		
		Cursor cursor = ContentQueries.queryContent(context, Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, whereClause, null, AlbumColumns.ALBUM_KEY);

		if(cursor != null){
			List albums = new ArrayList(cursor.getCount());
			if(cursor.getCount() == 0){
				cursor.close();
				return null;
			}
			while (cursor.moveToNext()) {
				if(cursor.getInt(0) == ignoreId)
					continue;
				albums.add(new Album(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
			}
			cursor.close();
			return albums;
		}
		return null;
	}
	
	public final static boolean isAlbumMergeEnabled(Context context) {
		// Reads the "merge_albums" preference, which defaults to true; a null context also yields
		// true.
		return context == null ? true : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("merge_albums", true);
	}
	
	public final static Album getAlbumById(int albumId, Context context) {
		if(context == null || albumId == -1)
			return null;
		Album album = null;
		final String selection = BaseColumns._ID + " == " + albumId + " ";
		final Cursor cursor = ContentQueries.queryContent(context, Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, selection, null, AlbumColumns.ALBUM_KEY);
		if(cursor != null){
			if(cursor.getCount() == 0){
				cursor.close();
				return null;
			}else{
				// The loop keeps the last row read as the result.
				while (cursor.moveToNext()) {
					album = new Album(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
				}
				cursor.close();
				// With merging on, tracks becomes the other albums with this title. It is null for
				// a null or empty title, and empty when no other album shares it.
				if(album != null && isAlbumMergeEnabled(context)) {
					album.tracks = getOtherAlbumsByName(album.title, context, album.id);
				}
			}
		}
		return album;
	}
	
	
	/**
	 * Reads the "maxyear" column of the album row. No row, a null cursor or any exception yields
	 * null.
	 */
	public static String getAlbumMaxYear(Album album, Context context) {
		if(context == null || album == null)
			return null;
		try {
			String selection = BaseColumns._ID + " == " + album.id + " ";
			String[] projection = new String[] {"maxyear"};
			
			Cursor cursor = ContentQueries.queryContent(context, Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, null, null);
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return null;
				}else{
					cursor.moveToFirst();
					String out = cursor.getString(0);
					cursor.close();
					return out;
				}
			}else{
				return null;
			}	
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Matches albums by exact title, bound as an argument. In ALBUM_KEY order, the first row
	 * becomes the result and every later row is attached with addSubAlbum.
	 */
	public static Album getAlbumByName(String name, Context context) {
		if(context == null || name == null)
			return null;
		Album album = null;
		String selection = AlbumColumns.ALBUM + " =?";
		Cursor cursor = ContentQueries.queryContent(context, Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, selection, new String[]{name}, AlbumColumns.ALBUM_KEY);

		if(cursor != null){
			if(cursor.getCount() == 0){
				cursor.close();
				return null;
			}else{
				while (cursor.moveToNext()) {
					if(album == null) {
						album = new Album(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
					} else {
						Album merge = new Album(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
						album.addSubAlbum(merge);
					}
				}
				cursor.close();
				return album;
			}
		}
		return null;
	}

	public static List getAlbumTracks(Album album, Context context) {
		if(context==null || album == null)
			return null;
		try {
			
			// With more than 10 attached albums, tracks are fetched by title in one query.
			// Otherwise the main id's tracks come first, followed by each attached album's tracks
			// in list order.
			if(album.tracks != null && album.tracks.size() > 10)
				return getTracksByAlbumName(album.title, context);
			
			List tracks = getTracksByAlbumId(album.id, context);
			
			if(album.tracks != null){
				for (Album mergedAlbum : (List<Album>) album.tracks) {
					tracks.addAll(getTracksByAlbumId(mergedAlbum.id, context));
				}
			}
			
			return tracks;
		} catch (Exception e) {
			Crashlytics.logException(e);
			return new ArrayList(0);
		}
	}
	
	/**
	 * Resolves each matching audio id to a Track through MediaUtils.getTrackById, in saved "Album"
	 * track order. A null cursor or an exception gives an empty list; a null name gives null.
	 */
	private static List getTracksByAlbumName(String name, Context context) {
		if(context == null || name == null)
			return null;
		try {			
			String[] projection = new String[] {BaseColumns._ID};
			String selection = AudioColumns.ALBUM + " =?";
			String sortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
			
			Cursor cursor = ContentQueries.queryContent(context, Media.EXTERNAL_CONTENT_URI, projection, selection, new String []{name}, sortOrder);
			
			if(cursor != null){
				List tracks = null;
				if(cursor.getCount() == 0)
					tracks = new ArrayList(0);
				else
					tracks = new ArrayList(cursor.getCount());
				while (cursor.moveToNext()) {
					tracks.add(MediaUtils.getTrackById(cursor.getInt(0), context));
				}
				cursor.close();
				return tracks;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			return new ArrayList(0);
		}
		return new ArrayList(0);
	}
	

	/**
	 * Tracks are resolved one id at a time through MediaUtils.getTrackById, keeping the saved
	 * "Album" track order.
	 */
	@NonNull
	public static List getTracksByAlbumId(int albumId, Context context) {
		if(context == null || albumId == -1)
			return null;
		try {			
			String selection = AudioColumns.ALBUM_ID + " == " + albumId;
			String[] projection = new String[] {BaseColumns._ID};
			String sortOrder = SortOrders.getTrackSorting(context, "Album", Audio.Media.TRACK);
			
			Cursor cursor = ContentQueries.queryContent(context, Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
			
			if(cursor != null){
				List tracks = null;
				if(cursor.getCount() == 0)
					tracks = new ArrayList(0);
				else
					tracks = new ArrayList(cursor.getCount());				
				while (cursor.moveToNext()) {
					tracks.add(MediaUtils.getTrackById(cursor.getInt(0), context));
				}
				cursor.close();
				return tracks;
			}
		} catch (SQLException e){
			return new ArrayList(0);
		} catch (Exception e) {
			Crashlytics.logException(e);
			return new ArrayList(0);
		}
		return new ArrayList(0);
	}
}
