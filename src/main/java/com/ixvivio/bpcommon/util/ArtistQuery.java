/*
 * Reads artists, their albums and their tracks from the MediaStore through ContentQueries, and
 * pushes an artist's tracks into the PlaybackController queue. getArtistsFiltered shares its
 * result with other code through the soft reference MediaUtils.queueCacheRef, so a cached array
 * wins over a fresh query until that reference is cleared or collected. The queue methods query
 * track ids and file paths, then hand them to the controller. Each query closes its cursor after
 * reading it, and most methods answer null or false for a null context or the artist id -1.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.BlacklistDatabase;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class ArtistQuery {
	
	/**
	 * Returns every artist with no blacklist filter, using the same cache as the filtered call.
	 */
	public static final Artist[] getArtists(Context context) {
		return getArtistsFiltered(context, false);
	}

	/**
	 * Column 0 is the track id and column 1 its file path; the loaders below read them by these
	 * indices.
	 */
	private static final String[] songProjection = { "_id", "_data" };

	/**
	 * Any array cached in MediaUtils.queueCacheRef is returned as is, whatever applyBlacklist
	 * or the sort order now say; a change of hide_unknown_artist clears that cache (SettingsActivity).
	 * Returns null for no context, a failed query or an empty library.
	 */
	public static final Artist[] getArtistsFiltered(Context context, boolean applyBlacklist) {
		Artist[] results = null;
		
		if (context == null)
			return null;

		if (MediaUtils.queueCacheRef != null
				&& MediaUtils.queueCacheRef.get() != null) {
			results = (Artist[]) MediaUtils.queueCacheRef.get();
		} else {
			// Column order matters: 0 id, 1 name, 2 album count, 3 track count; the Artist
			// constructor gets column 3 before column 2.
			String[] artistProjection = { "_id", "artist",
					"number_of_albums", "number_of_tracks" };

			String artistSelection = null;
			
			// Handle blacklist exclusion
			if (applyBlacklist && UiPreferences.isBlacklistingEnabled(context)) {
				BlacklistDatabase blDatabase = BlacklistDatabase
						.getInstance(context);
				if (blDatabase != null) {
					String[] excludedArtists = blDatabase.getArtistIds();
					// Only use NOT_IN operator if array is not empty
					if (excludedArtists.length > 0 && excludedArtists.length < 10000) {
						String whereVal = TextUtils.join(",", excludedArtists);
						// For ids 4 and 9 this gives "_id NOT IN (4,9)".
						artistSelection = BaseColumns._ID + " NOT IN (" + whereVal + ")";
					}
				}
			}
			
			String artistSortOrder = SortOrders.getArtistSorting(context, 
					"default", MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
			
			final Cursor cursor = ContentQueries.queryContent(
				context,
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artistProjection,
				artistSelection, null,
				artistSortOrder);

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// If there are no artists in the library, return null
					cursor.close();

				} else {
					// Sized for every row, even the one that may be skipped below.
					results = new Artist[cursor.getCount()];
					int i = 0;
					String name;
					if (PreferenceManager.getDefaultSharedPreferences(context)
								.getBoolean("hide_unknown_artist", false)) {
						// With 5 rows of which one is "<unknown>", only 4 slots get filled and
						// index 4 stays null.
						boolean removeUnknownArtist = false;
						while (cursor.moveToNext()) {
							name = cursor.getString(1);
							if (name != null && name.equals("<unknown>")) {
								removeUnknownArtist = true;
							} else {
								results[i] = new Artist(
										cursor.getInt(0),
										name,
										cursor.getInt(3),
										cursor.getInt(2));
								i++;
							}
						}
						// Drops the last slot, which is the one left unfilled by the skipped row,
						// so the array has no trailing null.
						if (removeUnknownArtist) {
							// Create new array without unknown artist
							Artist[] copy = new Artist[results.length - 1];
							System.arraycopy(results, 0, copy, 0, results.length - 1);

							results = copy;
						}
					} else { // Unknown artists will be displayed
						while (cursor.moveToNext()) {
							results[i] = new Artist(
									cursor.getInt(0),
									cursor.getString(1),
									cursor.getInt(3),
									cursor.getInt(2));
							i++;
						}
					}
					cursor.close();
					
					// Only a non-empty result is cached; an empty library or failed query is asked
					// again on the next call.
					MediaUtils.queueCacheRef = new SoftReference(results);
				}
			}
		}

		return results;
	}
	
	@UiThread
	public static boolean playArtist(Context context, int artistID) {
		return loadArtistSongs(context, artistID, true);
	}
	
	@UiThread
	public static boolean enqueueArtist(Context context, int artistID) {
		return loadArtistSongs(context, artistID, false);
	}
	
	@UiThread
	private static boolean loadArtistSongs(Context context, int artistID, boolean replace) {
		boolean result = false;
		
		if (context != null) {
			// -1 means no artist; the toast is shown only on the main thread, so other callers
			// just get false.
			if (artistID == -1) {
				if (AppUtils.isOnMainThread())
					AppUtils.showToastResource(context, R.string.Artist_not_found);
			} else {
				// Get the list of tracks by the artist
				String selection = MediaStore.Audio.Media.ARTIST_ID
						+ " == " + artistID;
				
				String sortOrder = SortOrders.getTrackSorting(context, 
						"Artist", 
						MediaStore.Audio.Media.ALBUM
						+ "," + MediaStore.Audio.Media.TRACK);

				Cursor ca = ContentQueries.queryContent(context,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						songProjection, selection, null, sortOrder);

				if (ca != null) {
					if (ca.getCount() == 0) {
						ca.close();

					} else {
						PlaybackController playback = PlaybackController.getInstance();
						if (replace) {
							// Buffers all rows first so they can be appended from the last track
							// back to the first.
							int[] songIDs = new int[ca.getCount()];
							String[] songPaths = new String[ca.getCount()];
							int i = 0;
							while (ca.moveToNext()) {
								songIDs[i] = ca.getInt(0);
								songPaths[i] = ca.getString(1);
								i++;
							}
							for (int j = songIDs.length - 1; j >= 0; j--) {
								playback.appendStream(songPaths[j], songIDs[j]);
							}
						} else {
							// Inserts each track at the head in cursor order.
							while (ca.moveToNext()) {
								playback.insertStreamAtHead(ca.getString(1),
										ca.getInt(0));
							}
						}
						// The queue is announced as changed on both paths, while only the replace
						// path refreshes it afterwards.
						playback.notifyQueueChanged();
						if (replace) {
							playback.refreshQueue(true);
						}
						ca.close();
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	@UiThread
	public static boolean replaceQueueWithArtist(Context context, int artistID) {
		boolean result = false;
		
		if (context == null)
			return false;
		
		if (artistID == -1) {
			if (AppUtils.isOnMainThread())
				AppUtils.showToastResource(context, R.string.Artist_not_found);
		} else {
			// Get the list of tracks by the artist
			String selection = MediaStore.Audio.Media.ARTIST_ID
					+ " == " + artistID;
			String sortOrder = SortOrders.getTrackSorting(context, 
					"Artist", 
					MediaStore.Audio.Media.ALBUM
					+ "," + MediaStore.Audio.Media.TRACK);

			Cursor ca = ContentQueries.queryContent(
					context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					songProjection, selection, null, sortOrder);

			if (ca != null) {
				if (ca.getCount() == 0) {
					ca.close();
				} else {
					// Replace the current queue
					MediaUtils.resetQueue();

					// Tracks go in at the head one by one, in the album-then-track sort order.
					while (ca.moveToNext()) {
						PlaybackController.getInstance()
							.insertStreamAtHead(ca.getString(1),
								ca.getInt(0));
					}
					ca.close();
					result = PlaybackController.getInstance().startCurrent();
				}
			}
		}
		
		return result;	
	}
	
	/**
	 * Get all albums belonging to artist
	 * @param artistID
	 * @param context
	 */
	@Nullable
	public static final List getAlbumsByArtist(int artistID, Context context) {
		List results = null;
		if (context == null || artistID == -1) {
			return null;
		} else {
			// Get the list of albums by the artist
			String[] projection = { "_id", "album", "numsongs", MediaStore.Audio.AlbumColumns.ARTIST,
					MediaStore.Audio.AlbumColumns.LAST_YEAR };
			
			String sortOrder = SortOrders.getAlbumSorting(context, 
					"Artist", 
					"album");
	
			// The albums URI built for this artist id does the filtering, so no selection is
			// passed.
			Cursor cursor = ContentQueries.queryContent(
					context,
					MediaStore.Audio.Artists.Albums.getContentUri("external", artistID),
					projection, null, null, sortOrder);
			
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// If there are no albums by the artist, return null
					cursor.close();
					return null;
				} else {
					
					results = new ArrayList(cursor.getCount());
					
					// With merging on, only the first album of each name is listed, and its tracks
					// field collects the other albums of that name, excluding its own id.
					boolean mergeAlbums = AlbumHelper.isAlbumMergeEnabled(context);
					
					List handledNames = new ArrayList(cursor.getCount());
					String name;
					Album tempAlbum;
					while (cursor.moveToNext()) {
						name = cursor.getString(1);
						// Skip listing same album twice if merge albums setting is set
						if (mergeAlbums && handledNames.contains(name)) 
							continue;
						
						tempAlbum = new Album(
								cursor.getInt(0), // ID
								name, // Name
								cursor.getInt(2), // #songs
								cursor.getString(3)); // artist name
						
						if (mergeAlbums)
							tempAlbum.tracks = AlbumHelper.getOtherAlbumsByName(name, context, tempAlbum.id);
						
						results.add(tempAlbum);
						
						handledNames.add(name);
					}
					cursor.close();
				}
			}
		}
		// A null cursor leaves results null, the same as an empty result.
		return results;
	}

	@Nullable
	public static List getArtistSongList(int artistID, Context context) {
		List results = null;
		if (context == null || artistID == -1) {
			return null;
		} else {
			String selection;
			String sortOrder;
			
			selection = MediaUtils.getTrackSelectionFilter(context);
			boolean wrapped = (selection != null);
			// With a filter F this builds "F AND ( artist_id == 7 )"; without one it is just
			// "artist_id == 7".
			selection = (selection == null)? "" : selection + " AND ( ";
			
			selection = selection + MediaStore.Audio.AudioColumns.ARTIST_ID + " == " + artistID;
			
			if (wrapped)
				selection = selection + " )";
			
			sortOrder = SortOrders.getTrackSorting(context, 
					"Artist", 
					MediaStore.Audio.Media.ALBUM
					+ "," + MediaStore.Audio.Media.TRACK);
			
			String[] projection = { BaseColumns._ID };
			
			Cursor cursor = ContentQueries.queryContent(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, selection, null, sortOrder);
			// A failed query gives an empty list, while bad arguments above give null.
			if (cursor == null)
				return new ArrayList(0);
			
			results = new ArrayList(cursor.getCount());
			Track track;
			while (cursor.moveToNext()) {
				// Each id is resolved by a separate lookup; ids that resolve to null are left out.
				track = MediaUtils.getTrackById(cursor.getInt(0), context);
				if (track != null)
					results.add(track);
			}
			
			cursor.close();
			
		}
		return results;
	}
	
	/**
	 * Matches the name exactly through a bound argument; if several rows match, the loop keeps the
	 * last one.
	 */
	public static Artist findArtistByName(String searchName, Context context) {
		
		Artist result = null;
		try {
			
			if (context == null || searchName == null || searchName.length() == 0)
				return null;

			String[] projection = { BaseColumns._ID, MediaStore.Audio.ArtistColumns.ARTIST,
					MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
					MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
			
			String selection = MediaStore.Audio.ArtistColumns.ARTIST + " =?";
			String[] selectArgs = new String[] { searchName };
			
			Cursor cursor = ContentQueries.queryContent(context,
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					projection, selection, selectArgs, MediaStore.Audio.Artists.ARTIST_KEY);
			
			
			while (cursor != null && cursor.moveToNext()) {				
				result = new Artist(cursor.getInt(0), cursor.getString(1),
						cursor.getInt(3), cursor.getInt(2));
			}

			if (cursor != null)
				cursor.close();

		} catch(Throwable t) {
			result = null;
		}
		
		return result;
		
		
	}
}
