package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.TagEditorDialog;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.theme.ClassicTheme;
import com.ixvivio.bpcommon.theme.ControllerThemeBase;
import com.ixvivio.bpcommon.theme.Dark2Theme;
import com.ixvivio.bpcommon.theme.DarkTheme;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.Material2Theme;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.theme.MinimalisticTheme;
import com.ixvivio.bpcommon.theme.Stock2Theme;
import com.ixvivio.bpcommon.theme.StockTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Utility methods concerning Tracks.
 * 
 * Includes:
 * <ul>
 * <li>Tracks-Cache</li>
 * <li>Playing Tracks</li>
 * <li>Creating Track-DVO (Track-ID3 etc.)</li>
 * <li>Delete Tracks, Albums, Artists...</li>
 * </ul>
 * 
 */
public final class MediaUtils {

	/**
	 * MediaStore durations are in milliseconds, so this hides tracks of 20 seconds or less.
	 */
	public static final String shortTrackFilter = "duration > 20000";
	/**
	 * Ids a lookup did not find. getTrackById returns null for them without querying until
	 * clearTrackCache empties this set. Writes are synchronized on this object.
	 */
	@NonNull
	public static final SparseBooleanArray missingTrackIds = new SparseBooleanArray();
	/**
	 * Tracks by id, filled by getTrackById and getTrackByUri. clearTrackCache leaves it intact;
	 * 256 is only the initial capacity.
	 */
	@NonNull
	public static final SparseArray<Track> trackCache = new SparseArray<Track>(256);
	
	//Soft references for large Objects
	public static SoftReference<Artist[]> queueCacheRef = null;
	public static SoftReference<Track[]> lookupCacheRef = null;
	public static SoftReference<List> artCacheRef = null;
	public static SoftReference<Genre[]> folderCacheRef = null;
	public static SoftReference genericCacheRef = null;

	public static boolean tracksLoadedFlag = false;
	public static boolean artLoadedFlag = false;
	
	/**
	 * Column order is fixed. Every Track built from this projection reads by index: title at 0,
	 * artist 1, path 2, id 3, album id 4, album 5, track number 6 and duration 7. Inserting or
	 * reordering a column shifts all of those getInt/getString calls.
	 */
	private static final String[] trackProjection = new String[]
            {
                    AudioColumns.TITLE, //0,
                    AudioColumns.ARTIST, //1
                    AudioColumns.DATA, //2
                    AudioColumns._ID, //3
                    AudioColumns.ALBUM_ID, //4
                    AudioColumns.ALBUM, //5
					AudioColumns.TRACK, //6
					AudioColumns.DURATION //7
            };
	
	/**
	 * Get a Track by its id. Will check the cache first, will not do any repeated lookups for a
	 * Track which is already known to not exist!
	 * <br>
	 * <i>Always a blocking call if no cached item exists.</i>
	 * @param trackId The Track ID
	 * @param c context, needed for fallback content lookup.
	 * @return A Track found by a lookup of the track id or null if not found.
	 */
	public static Track getTrackById(final int trackId, final Context c){
		// -1 is the no-track sentinel, also returned by getSavedQueueTrackId. It returns before
		// the cache or the store is touched.
		if(trackId == -1){
			return null;
		}
		Track theTrack = trackCache.get(trackId);
		
		if(theTrack == null){
			try {
				// If we already know that this Track does not exist avoid a new query
				if(missingTrackIds.get(trackId) ){
					return null;
				} else if(c != null){
					final ContentResolver resolver = c.getContentResolver();
					// trackId is an int, so concatenating it into the selection adds only digits.
					String where = Media._ID + " = " + trackId;
	                Cursor cursor = resolver.query(
	                        Media.EXTERNAL_CONTENT_URI,
	                        trackProjection, where, null, null);
	                
	                // _ID is unique, so at most one row comes back; if several did, the last would
	                // win.
	                while(cursor != null &&  cursor.moveToNext()){
	                	theTrack = new Track(
	                			cursor.getInt(3), 
	                			cursor.getString(2),
	                			cursor.getString(0),
	                			cursor.getString(1),
	                			cursor.getInt(7),
	                			cursor.getString(5),
	                			cursor.getInt(4),
	                			cursor.getInt(6));
	                }
	                if(cursor != null){
	                	cursor.close();
	                }
	                // Only a completed query with no row marks the id as missing.
	                if(theTrack == null){
	                	// Save that we did not find the Track for further lookups.
	                	synchronized(missingTrackIds){
	                		missingTrackIds.put(trackId, true);
	                	}
	                } else {
	                	synchronized(trackCache){
	                		trackCache.put(trackId, theTrack);
	                	}
	                }
				}
			} catch (SQLiteException e){
				// Store and permission errors return null without logging; other throwables are
				// logged. In every case the id is not marked missing, so the next call queries
				// again.
				theTrack = null;
			} catch (SecurityException e){
				theTrack = null;
			} catch (Throwable e){
				AppUtils.logException(e);
				theTrack = null;
			}
		}
		return theTrack;
	}
	
	/**
	 * Get the saved Track ID for the saved Queue.
	 * @param c Context. May be null.
	 * @return The ID of the last played/saved track or -1 if no Track is available.
	 */
	private static int getSavedQueueTrackId(Context c){
		int trackId = -1;
		if(c != null){
			try {
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
				String savedQueueString = preferences.getString("saved_queue", null);
				if(savedQueueString != null){
					 // saved_queue holds ids joined by ';', and queue_position is one-based. For
					 // example, "12;7;30" with position 2 gives index 1 and id 7. The default
					 // position 0 becomes -1 and lands in the IndexOutOfBounds handler, returning
					 // -1. An unparsable entry is logged and also leaves -1.
					 String[] split = savedQueueString.split(";");
					 int saved_queue_position = preferences.getInt("queue_position", 0);
					 // Don't forget to remove one 
					 saved_queue_position = saved_queue_position - 1;
					 // In case of an invalid position
					 if(saved_queue_position >= split.length){
						 // Select the first Track
						 trackId = Integer.parseInt(split[0]);
					 } else {
						 trackId = Integer.parseInt(split[saved_queue_position]);
					 }
				}
			} catch (IndexOutOfBoundsException e){
				trackId = -1;
			} catch (Throwable t){
				AppUtils.logException(t);
			}
		}
		return trackId;
	}
	
	/**
	 * Replaces the current queue with the adapter's Tracks from index end onwards and skips to start.
	 * @param start Index of the line to start playback from, counting from zero.
	 * @param end Index of the first Track to queue. Must not be greater than start.
	 */
	public static final boolean queueTracksRange(FragmentActivity activity, SongListAdapter adapter, int start, int end){
		// Callers must pass end <= start. Otherwise nothing is touched and false is returned.
		if(start < end){
			return false;
		}
		if(adapter != null && activity != null){
			boolean result = false;
			try {
				List<Track> curSongs = adapter.getSongs();
				if(curSongs != null && !curSongs.isEmpty()){
					final PlaybackController controller = PlaybackController.getInstance();
					controller.clearQueues();
					result = true;
					// Shuffle is off while the tracks are fed in, so they land in list order. The
					// previous mode is restored once the position is set.
					int lastshuffleMode = controller.shuffleMode;
					controller.setShuffleMode(0);

					// Only tracks from index end to the last are handed to the controller, walking
					// backwards. Tracks before end are not queued.
					for(int i = curSongs.size() - 1; i >= end; i--){
						controller.removeTrackSilently(curSongs.get(i));
					}
					
					// For example, end 2 and start 5 call skipToIndex(4).
					controller.skipForward(start - end + 1);
					controller.setShuffleMode(lastshuffleMode);
					
					AppUtils.notifyMusicPlayed(activity);
				}
			} catch (Throwable t){
				// Any failure is logged and reported as false, even after the queue was cleared.
				AppUtils.logException(t);
				return false;
			}
			return result;
		}
		return false;
	}
	
	/**
	 * Replaces the current queue and plays all Tracks currently available to the adapter.
	 */
	public static boolean playAllTracks(FragmentActivity activity, SongListAdapter adapter, boolean shuffle){
		// A null adapter throws here and is caught below, returning false.
		try {
			final PlaybackController controller = PlaybackController.getInstance();
			List<Track> curSongs = adapter.getSongs();
			if(curSongs != null && !curSongs.isEmpty()){
				controller.clearQueues();
				controller.setShuffleMode(0);
				// Tracks are fed in from last to first with shuffle off; the order of these calls
				// decides the queue order.
				for(int i = curSongs.size() - 1; i >= 0; i--){
					controller.removeTrackSilently(curSongs.get(i));
				}
				if(shuffle){
					controller.shuffleUpcoming(false);
				} 
				else if(AppUtils.isOnMainThread()){
					Toast.makeText(activity, "Playing all Tracks in Normal order", Toast.LENGTH_SHORT).show();
				}
				controller.startCurrent();
				AppUtils.notifyMusicPlayed(activity);
			} else {
				Crouton.showText(activity, "No Tracks to play", Style.QUICKREMOVE);
				return false;
			}
			return true;
		} catch (Throwable t){
			AppUtils.logException(t);
		}
		return false;
	}

    /**
     * Get a Track Object representing the last played Track.
     * <br><i>Always a blocking call unless the Track is already cached.</i>
     * @param c - Context, maybe null.
     * @return The <i>current</i> last Track or null if it can't/hasn't been played.
     */
    public static Track getSavedQueueTrack(Context c){
        return PlaylistManager.getSongById(getSavedQueueTrackId(c), c);
    }
    
    /**
     * Removes a track from the queue and starts the next one.
     * @param track The Track to remove. May be null.
     */
    @UiThread
    public static void playTrack(Track track, Context c){
    	// Nothing happens unless track, context and path are all non-null.
    	if(track != null && c != null && track.path != null){
    		PlaybackController.getInstance().removeTrackAndRefresh(track);
    		PlaybackController.getInstance().playNext();
    	}
    }
    
    /**
     * Clears the Queue of the PlayBack Manager and queues the given List of Tracks.
     * @param c Context may be NULL and false is returned.
     * @param orderedList List<Track> ordered list of Tracks. Not NULL and not empty
     * @return true if queue was replaced and PlayBackController has been started.
     */
    @UiThread
	public static boolean playTrackList(Context c, List<Track> orderedList){
		if((c != null) && (orderedList != null) && !orderedList.isEmpty()){
			PlaybackController controller = PlaybackController.getInstance();
			// Clearing first also turns shuffle off, so the list is queued in the given order.
			resetQueue();
			for(int i = orderedList.size() - 1; i >= 0; i--){
				controller.removeTrackSilently(orderedList.get(i));
			}
			return controller.startCurrent();
		}
		return false;
	}

	/**
	 * Enqueues the list of Tracks in reverse order by inserting them at the head of current queue.
	 * @param c Context may be NULL and false is returned.
	 * @param orderedList List<Track> ordered list of Tracks. Not NULL and not empty
	 * @return True if Tracks were successfully inserted at head of the Queue, false otherwise.
	 */
	public static boolean enqueueTracksFirst(Context c, List<Track> orderedList){
		if(c == null || orderedList == null || orderedList.isEmpty()){
			return false;
		}
		PlaybackController controller = PlaybackController.getInstance();
		int size = orderedList.size();
		// Insert Tracks from the end
		for(int i = 0; i < size; i++){
			// size - 1 - i walks from the last element to the first, the same as a descending
			// loop.
			controller.removeTrackSilently(orderedList.get(size - 1 - i));
		}
		controller.notifyQueueChanged();
		return true;
	}

	/**
	 * Inserts the list of Tracks into the queue and refreshes the queue shuffled.
	 * @param c Context may be NULL and false is returned.
	 * @param orderedList List<Track> ordered list of Tracks. Not NULL and not empty
	 * @return True if Tracks were successfully inserted, false otherwise.
	 */
	public static boolean playTracksShuffled(Context c, List<Track> orderedList){
		if(c == null || orderedList == null || orderedList.isEmpty()){
			return false;
		}
		PlaybackController controller = PlaybackController.getInstance();
		// Insert the Tracks from back to front:
		int size = orderedList.size();
		for(int i = orderedList.size() - 1; i >= 0 ; i--){
			controller.removeTrackSilently(orderedList.get(i));
		}
		controller.notifyQueueChanged();
		// After insertion the queue is refreshed with shuffling enabled.
		controller.refreshQueue(true);
		return true;
	}
	
	/**
	 * Enqueue a list of Tracks as played last.
	 * @param c Context may be NULL and false is returned.
	 * @param orderedList List<Track> ordered list of Tracks. Not NULL and not empty
	 * @return true if the Tracks have been successfully added to queue.
	 */
	public static boolean appendTracksToQueue(Context c, List<Track> orderedList){
		if(c == null || orderedList == null || orderedList.isEmpty()){
			return false;
		}
		PlaybackController controller = PlaybackController.getInstance();
		int size = orderedList.size();
		// Tracks reach insertAtQueueHead in list order, first to last.
		for(int i = 0; i < size; i++){
			controller.insertAtQueueHead(orderedList.get(i));
		}
		controller.notifyQueueChanged();
		return true;
	}
	
	/**
	 * Resets the Queue, removes all Tracks and turns shuffle off
	 */
	public final static void resetQueue(){
		PlaybackController controller = PlaybackController.getInstance();
		controller.clearQueues();
		// Turn shuffle off
		controller.setShuffleMode(0);
	}
	
	/**
	 * Get a Track Object representing the current Track.
	 * <br><i>Will be a blocking fetch of the Track if it's not in Cache!</i>
	 * @param c -Context, may be null.
	 * @return The current Track or null if no Track has been chosen.
	 */
	public static Track getCurrentTrack(Context c){
		PlaybackController controller = PlaybackController.getInstance();
		// With a null Context only a cached Track can be returned.
		return getTrackById(controller.currentTrackId, c);
	}
	
	/**
	 * Get a Track Object representing the next Track that would be <i>chosen for Playback</i>.
	 * <br><i>Blocking fetch of Track if it's not in Cache!</i>
	 * @param c Context, may be null.
	 * @return The next Track or null if no Track can be chosen.
	 */
	public static Track getNextTrack(Context c){
		if(c == null){
			return null;
		}
		return getTrackById(PlaybackController.getInstance().getNextTrackId(), c);
	}
	
	/**
	 * Get a Track Object representing the previous Track that would be <i>chosen for Playback</i>.
	 * <i>Blocking fetch if Track is not cached!</i>
	 * @param c Context, may be null.
	 * @return The previous Track or null if no Track can be chosen.
	 */
	public static Track getPreviousTrack(Context c){
		if(c == null){
			return null;
		}
		return getTrackById(PlaybackController.getInstance().getPreviousTrackId(), c);
	}
		
	/**
	 * Get a selection filter for Tracks.
	 * Short Tracks are hidden unless disabled in the preferences, and only music is
	 * selected unless "show all audio" is enabled.
	 * @param c - Context, nullable
	 * @return Nullable String
	 */
	public static final String getTrackSelectionFilter(Context c){
		// With both preferences at their defaults the result is "duration > 20000 AND is_music !=
		// 0". With short tracks and all audio shown it is null, meaning no filter. A null Context
		// uses the defaults.
		String filter = null;
		// Check if short Tracks should be hidden
		boolean hideShortTracks = true;
		if(c != null){
			SharedPreferences psp = PreferenceManager.getDefaultSharedPreferences(c);
			hideShortTracks = psp.getBoolean("hide_short_tracks", true);
		}
		if(hideShortTracks){
			filter = shortTrackFilter;
		}
		
		boolean showAllAudio = false;
		if(c != null){
			SharedPreferences psp = PreferenceManager.getDefaultSharedPreferences(c);
			showAllAudio = psp.getBoolean("show_all_audio", false);
		}
		
		if(!showAllAudio){
			if(filter != null){
				filter += " AND is_music != 0";
			} else {
				filter = "is_music != 0";
			}
		}
		
		return filter;
	}	
	
	/**
	 * Share a Audio file using other applications on the device.
	 * @param track Track. May be null
	 * @param activity Activity to use for starting the sharing intent. May be null
	 * @return False if an error occured or method could not be called.
	 */
	public static boolean shareTrack(final Track track, Activity activity){
		try {
			if(track != null && activity != null && track.path != null){
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				// The raw file path is wrapped in a file URI; a track without a path is not
				// shared.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + track.path));
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.abc_shareactionprovider_share_with)));
				return true;
			}
		} catch (Exception e){
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Error_Sharing_Track, Style.QUICKADD);
			AppUtils.logException(e);
		}
		return false;
	}
		
	/**
	 * Ids fall between 40000 and 1073781823 (half of Integer.MAX_VALUE plus 40000), so the
	 * double-to-int cast cannot overflow and the result is already positive. The loop redraws
	 * while the id is a key in trackCache, and the check runs under the trackCache lock.
	 */
	private static int generateUniqueTrackId(){
		int trackId = 0;
		synchronized(trackCache){
			do {
				trackId = (int) ((Math.random() * Integer.MAX_VALUE * 0.5) + 40000);
			} while(trackCache.get(trackId) != null);
		}
		return Math.abs(trackId);
	}
	
	/**
	 * Get a Track Object by its path.
	 * Looks up the full path first and then the file name in the MediaStore.
	 * @param path Filepath as returned from {@link MediaStore.Audio.Media} column: DATA
	 * @param c Context. May be NULL, method will return null then.
	 * @return Track found in the internal storage or NULL if Path can't be found.
	 */
	public static Track getTrackByPath(String path, Context c){
		if(path == null || c == null){
			return null;
		}
		Track track = null;
        Cursor cursor = queryMediaSafely(c,  Media.EXTERNAL_CONTENT_URI,
        		trackProjection, MediaColumns.DATA + "=? ", new String[]{path});
        while(cursor != null && cursor.moveToNext()){
        	track = new Track(
        			cursor.getInt(3), 
        			cursor.getString(2),
        			cursor.getString(0),
        			cursor.getString(1),
        			cursor.getInt(7), 
        			cursor.getString(5),
        			cursor.getInt(4),
        			cursor.getInt(6));
        }
        if(cursor != null){
        	cursor.close();
        }
        
        // Can't find it with full path name, now try with file name...
        if(track == null){
        	String filename;
        	if(path.contains("/")){
        		// For example, "/sdcard/Music/a.mp3" gives "/a.mp3" and the selection DATA LIKE
        		// ('%/a.mp3%'). The kept slash stops a match on a name such as "ba.mp3".
        		filename = path.substring(path.lastIndexOf('/'), path.length());
        	} else {
        		filename = path;
        	}
        	// The name is concatenated into the selection rather than bound, so it must be
        	// escaped.
        	filename = AppUtils.sqlEscape(filename);
        	String where = MediaColumns.DATA + " LIKE ('%" + filename + "%')";
        	cursor = queryMediaSafely(c, Media.EXTERNAL_CONTENT_URI, trackProjection, where, null);
            // Several files can share a name; the last returned row wins.
            while(cursor != null &&  cursor.moveToNext()){
            	track = new Track(
	                    cursor.getInt(3),
	                    cursor.getString(2),
	                    cursor.getString(0),
	                    cursor.getString(1),
	                    cursor.getInt(7), 
	                    cursor.getString(5),
                        cursor.getInt(4),
                        cursor.getInt(6));
            }
            if(cursor != null){
            	cursor.close();
            }
        }
        return track;
	}
	
	/**
	 * Get a {@link Track} Object from a Uri.
	 * If the path is not found in the MediaStore the Track is created from the file's tags,
	 * or with the filename as title on error.
	 * @param uri The Uri as provided in Intents by an external Media service, etc.
	 * @param c Context. May be NULL, method will return null then.
	 * @return The Track, or NULL if uri or context is NULL.
	 */
	public static Track getTrackByUri(Uri uri, Context c){
		if(uri == null || c == null){
			return null;
		}
		Track track = null;
		String path;
		// For file URIs only the path part is used. Any other scheme keeps the whole URI string as
		// the path, which only matches a DATA value stored in that same form.
		if("file".equals(uri.getScheme())){
			path = uri.getPath();
		} else {
			path = uri.toString();
		}
		File audioFile = new File(path);
        Cursor cursor = queryMediaSafely(c,  Media.EXTERNAL_CONTENT_URI, 
        		trackProjection, MediaColumns.DATA + "=?", new String[]{path});
        while(cursor != null &&  cursor.moveToNext()){
        	track = new Track(
        			cursor.getInt(3), 
        			cursor.getString(2),
        			cursor.getString(0),
        			cursor.getString(1),
        			cursor.getInt(7), 
        			cursor.getString(5),
        			cursor.getInt(4),
        			cursor.getInt(6));
        }
        if(cursor != null){
        	cursor.close();
        }
        // A track found in the store is cached under its MediaStore id.
        if(track != null){
        	synchronized(trackCache){
        		trackCache.put(track.id, track);
        	}
        	return track;
        }
        // Data not found in Store, try Meta-Data
    	AudioFile audio = null;
    	Tag tag = null;
    	try {
			audio = AudioFileIO.read(audioFile);
			tag = audio.getTag();
		} catch (Throwable t) {
			track = new Track();
        	track.id = generateUniqueTrackId();
        	track.path = path;
        	track.title = audioFile.getName();
        	synchronized(trackCache){
        		trackCache.put(track.id, track);
        	}
            return track;
		}
    	// If meta data was unavailable
    	if(tag == null){
    		track = new Track();
        	track.id = generateUniqueTrackId();
        	track.path = path;
        	track.title = audioFile.getName();
        	synchronized(trackCache){
        		trackCache.put(track.id, track);
        	}
    	} else try {
    		// Got Tag, continue
    		track = new Track();
        	track.id = generateUniqueTrackId();
        	track.path = path;
        	// Title
        	if(tag.hasField(FieldKey.TITLE)){
	            track.title = tag.getFirst(FieldKey.TITLE);
        	} else {
        		track.title = audioFile.getName();
        	}
            // Artist
            if(tag.hasField(FieldKey.ARTIST)){
            	track.artist = tag.getFirst(FieldKey.ARTIST);
            }
            // Album
            if(tag.hasField(FieldKey.ALBUM)){
            	track.album = tag.getFirst(FieldKey.ALBUM);
            }
            // Track number
            if(tag.hasField(FieldKey.TRACK)){
            	try {
            		// A value such as "3/12" fails to parse, leaving trackNumber unset; the error is
            		// ignored.
            		track.trackNumber = Integer.parseInt(tag.getFirst(FieldKey.TRACK));
            	} catch (Throwable t){
            	}
            }
        	synchronized(trackCache){
        		trackCache.put(track.id, track);
        	}
    	} catch (Exception e){
        	track = new Track();
        	track.id = generateUniqueTrackId();
        	track.path = path;
        	track.title = audioFile.getName();
        	synchronized(trackCache){
        		trackCache.put(track.id, track);
        	}
    	}
        return track;
	}
	
	/**
	 * Get a list of recently added Tracks sorted (descending) by date added to MediaStore.
	 * @param c Context to use for Database access
	 * @param limit count of Tracks to return
	 * @return List with up to limit entries, or null on error.
	 */
	public static List<Track> getRecentTracks(Context c, final int limit){
		// A null Context yields an immutable empty list; errors yield null.
		List<Track> result = Collections.emptyList();
		if(c == null){
			return result;
		}
		try {
			String order = Media.DATE_ADDED + " DESC";
			// The limit rides on the sort clause; limit 10 gives "date_added DESC limit 10".
			order = String.format("%s limit " + limit, order);
			String[] projection = new String[]{Media._ID};
	        Cursor cursor = c.getContentResolver().query(
	                        Media.EXTERNAL_CONTENT_URI,
	                        projection, getTrackSelectionFilter(c), null, order);
	        // This sets capacity only. The list can hold fewer than limit entries, because ids
	        // that getTrackById can't resolve are skipped.
	        result = new ArrayList<Track>(limit + 2);
	        while(cursor != null &&  cursor.moveToNext()){
	        	// Each id goes through getTrackById, so every uncached track costs one more query.
	        	Track track = getTrackById(cursor.getInt(0), c);
	        	if(track != null){
	        		result.add(track);
	        	}
	        }
	        if(cursor != null){
	        	cursor.close();
	        }
		} catch (SQLException e){
			result = null;
		} catch (Throwable t){
			AppUtils.logException(t);
			result = null;
		}
		return result;
	}
		
	/**
	 * Queries the specified media using the parameters and returns the Cursor.
	 * <br>
     * <b>Note:</b> errors are handled by returning NULL (does not throw any exceptions).
	 */
	private static Cursor queryMediaSafely(final Context c, Uri mediaUri, String[] projection, String selection, String[] selectionArgs){
		// Any query error, including a null Context, yields null. Callers must close a non-null
		// cursor themselves.
		Cursor cursor = null;
		try {
			ContentResolver cr = c.getContentResolver();
			if(cr != null){
				cursor = cr.query(mediaUri, projection, selection, selectionArgs, null);
			}
		} catch (SQLiteDiskIOException sdio){
			// Query failed, return null
		} catch (UnsupportedOperationException uoe){
			// Query failed, return null
		} catch (SQLException sql){
			// Query invalid or failed, return null
		} catch (Exception e){
			// Any other Exception we don't expect, return null
		}
		return cursor;
	}
	
	/**
	 * Trim the memory caches used to free up resources.
	 * The sizes are calculated from the memory class of the device.
	 * @param c Context - may be null, nothing is trimmed then.
	 */
	public static synchronized void trimMemoryCaches(Context c){
		if(c != null){
			// For example, a 64 MB memory class gives 67108864. The image loader is trimmed to
			// 3728270 (one eighteenth) and both other caches to 4793490 (one fourteenth).
			int safeMarginSize = ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
			if (ImageLoader.memoryCache != null) {
				ImageLoader.memoryCache.trimToSize(safeMarginSize / 18);
			}
			
			// AlbumArt Drawable cache
			if(AlbumArt.drawableCache != null){
				AlbumArt.drawableCache.trimToSize(safeMarginSize / 14);
			}
			
			// GenreImage Loader
			if (GenreImageLoader.cache != null) {
				GenreImageLoader.cache.trimToSize(safeMarginSize / 14);
			}
		}
	}
	
	/**
	 * Clears all possible memory caches.
	 */
	public static synchronized void clearAllCaches(){
		if(AlbumArt.artworkCache != null){
			AlbumArt.artworkCache.evictAll();
		}
		if(AlbumArt.drawableCache != null){
			AlbumArt.drawableCache.evictAll();
		}
		AlbumArt.badAlbumIds.clear();

		clearSoftCaches();

		if (ImageLoader.memoryCache != null) {
			ImageLoader.memoryCache.evictAll();
		}
		if(ImageLoader.failedKeys != null){
			ImageLoader.failedKeys.clear();
		}
		if(GenreImageLoader.cache != null){
			GenreImageLoader.cache.evictAll();
		}
		AlbumArt.badAlbumIds.clear();
		if(AlbumArt.reusableBitmaps != null){
			AlbumArt.reusableBitmaps.clear();
		}

		FuturisticTheme.getInstance().clearCache();
		StockTheme.getInstance().clearCache();

		TypefaceManager.clearCache();

		DefaultImages.clearCache();
		
		// System.gc is only a request to the runtime.
		System.gc();
	}
	
	/**
	 * Tries to clear memory from caches that are not relevant for the current Theme.<br>
	 * @param c Context, may be NULL. Resources are still cleared.
	 */
	public static synchronized void clearUnusedCaches(@Nullable Context c){
		// Only the cache of the currently selected theme is kept. With a null Context no theme
		// cache is touched, but AppUtils.clearCaches still runs.
		if(c != null){
			ControllerThemeBase theme = ThemePrefs.getTheme(c);
			if(!(theme instanceof FuturisticTheme)){
				FuturisticTheme.getInstance().clearCache();
			}
			if(!(theme instanceof StockTheme)){
				StockTheme.getInstance().clearCache();
			}
			if(!(theme instanceof Stock2Theme)){
				Stock2Theme.getInstance().clearCache();
			}
			if(!(theme instanceof MaterialTheme)){
				MaterialTheme.getInstance().clearCache();
			}
			if(!(theme instanceof Material2Theme)){
				Material2Theme.getInstance().clearCache();
			}
			if(!(theme instanceof ClassicTheme)){
				ClassicTheme.getInstance().clearCache();
			}
			if(!(theme instanceof MinimalisticTheme)){
				MinimalisticTheme.getInstance().clearCache();
			}
			if(!(theme instanceof DarkTheme)){
				DarkTheme.getInstance().clearCache();
			}
			if(!(theme instanceof Dark2Theme)){
				Dark2Theme.getInstance().clearCache();
			}
		}
		AppUtils.clearCaches();
		
		System.gc();
	}
	
	/**
	 * Clears the lookup reference and the list of Track ids known to be missing.
	 */
	public static void clearTrackCache(){
		// Tracks already in trackCache stay. Clearing missingTrackIds makes ids that earlier went
		// unfound get queried again.
		if(lookupCacheRef != null){
			lookupCacheRef.clear();
		}
		synchronized(missingTrackIds){
			if(missingTrackIds != null){
				missingTrackIds.clear();
			}
		}
	}

	public static void clearQueueCache(){
		if(queueCacheRef != null){
			queueCacheRef.clear();
		}
	}
	
	
	public static void clearArtCache(){
		if(artCacheRef != null){
			artCacheRef.clear();
		}
	}
	
	public static void clearFolderCache(){
		if(folderCacheRef != null){
			folderCacheRef.clear();
		}
	}
	
	/**
	 * Clears all soft references to lists and stored data.
	 * Exceptions:
	 * <ul>
	 * <li>Any Track objects that are in trackCache will not be cleared.</li>
	 * </ul>
	 */
	public static void clearSoftCaches(){
		clearTrackCache();
		clearArtCache();
		clearQueueCache();
		clearFolderCache();
		
	}
	
	/**
	 * Set a given Track as new Ringtone. The Track will get the flag "is_ringtone"
     * in the MediaStore.
     * 
     * @param c Context, may be null for nothing to happen
     * @param trackId The Track id as extracted from MediaStore
	 */
	public static void markAsRingtone(Context c, long trackId){
		// -1 means no track, so nothing is written.
		if(c != null && trackId != -1){
			final ContentResolver resolver = c.getContentResolver();
			final Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, trackId);
			try {
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
                resolver.update(uri, values, null, null);
            } catch (UnsupportedOperationException ex) {
            	// A store that rejects the update ends the method quietly.
            	return;
            }
			
            String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE };
            String where = MediaStore.Audio.Media._ID + "=" + trackId;
            Cursor cursor = queryMediaSafely(c,  Media.EXTERNAL_CONTENT_URI, cols, where, null);
            // Close cursor
            if (cursor != null) {
    			cursor.close();
            }
		}
	}
	
	/**
	 * Get the Audio Information containing sample rate and bit rate for a Track.
	 * @param t - Track may be null
	 * @return Information string or an empty String on Error / if the file of the Track couldn't be read.
	 */
	public static String getAudioInfo(Track t){
		if(t == null || t.path == null){
			return "";
		}
		String info = "";
    	try {
    		// Check if audio can be read
			AudioFile audio = AudioFileIO.read(new File(t.path));
			Tag tag = audio.getTagOrCreateDefault();
			if(tag == null){
				return "";
			}
			AudioHeader header = audio.getAudioHeader();
			StringBuilder sb = new StringBuilder();
			
			// For example, 44100 gives "44.1KHZ"; a rate of 1000 or less is printed in HZ.
			double serviceLevel = header.getSampleRateAsNumber();
			if(serviceLevel > 0){
				if(serviceLevel > 1000){
					sb.append(serviceLevel / 1000);
					sb.append("KHZ");
				} else {
					sb.append(serviceLevel);
					sb.append("HZ");
				}
			}
			sb.append(' ');
			String bitrate = header.getBitRate();
			// Bit rates of a single character are left out.
			if(bitrate != null && bitrate.length() > 1){
				sb.append(bitrate);
				sb.append("kbps");
				sb.append(' ');
			}
			// File extension of the Track
			sb.append(t.path.substring(t.path.lastIndexOf('.')+1, t.path.length()).toUpperCase());
			info = sb.toString();
		} catch (Throwable e) {
			info = "";
		}
		return info;
	}
	
	/**
	 * Get the Lyrics embedded in the ID3-Tag for a Track.
	 * <i>Caution: Always a blocking call, might be IO intensive as the file needs to be read!</i>
	 * @param t - Track may be null
	 * @return The Lyrics found or null if no Lyrics were found.
	 */
	public static String getLyrics(Track t){
		String lyricsText = null;
		if (t == null || t.path == null) {
        	return lyricsText;
        }
		try {
			AudioFile audio = AudioFileIO.read(new File(t.path));
			Tag tag = audio.getTag();
	    	if(tag != null){
	    		if(tag.hasField(FieldKey.LYRICS)){
	    			lyricsText = tag.getFirst(FieldKey.LYRICS);
	    		}
	    	}
		} catch (Throwable e){
			lyricsText = null;
		}
		return lyricsText;
	}
	
	
	// ----------------------------------
	// Deleting
	// ----------------------------------
	
	/**
	 * Delete multiple files and their MediaStore entries.
	 * @param c The context
	 * @param _ids Ids of the Tracks to delete.
	 * @return true if all files could be deleted.
	 * @throws FileNotFoundException
	 */
	private static boolean deleteTracksById(Context c, int[] _ids) throws FileNotFoundException {
		// An empty array returns false; a null array throws.
		if(c == null || _ids.length == 0){
			return false;
		}
		boolean allSuccess = true;
		String where = null;
        String[] selectionArgs = null;
        
        String[] mCursorCols = new String[] { 
            	AudioColumns._ID, 
            	MediaColumns.DATA, 
            	AudioColumns.ALBUM_ID,
        };
                
        StringBuilder where_id = new StringBuilder();
		// Ids are ints, so they are written straight into an IN list. For example, {4, 9} gives
		// "_id IN (4,9)".
		where_id.append(MediaStore.Audio.Media._ID + " IN (");
		for (int i = 0; i < _ids.length; i++) {
			where_id.append(_ids[i]);
			if (i < _ids.length - 1) {
				where_id.append(",");
			}
		}
		where_id.append(")");
		where = where_id.toString();
        Cursor cursor = queryMediaSafely(c, Media.EXTERNAL_CONTENT_URI,
                mCursorCols, where, selectionArgs);
		if (cursor != null) {
			// Every row is read once before the MediaStore delete below. After those rows are
			// gone, the file paths still come from this cursor.
			cursor.moveToFirst();
			// Delete the entries from Cache
			synchronized(trackCache){
				while (!cursor.isAfterLast()) {
					int trackId = cursor.getInt(0);
					trackCache.remove(trackId);
					cursor.moveToNext();
				}
			}
			// Delete the selected entries from the MediaStore
			try {
				c.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
			} catch (RuntimeException e){
				cursor.close();
				throw e;
			}
			// Move to the first item again to delete the files
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String filePath = cursor.getString(1);
				if (filePath != null) {
					File file = new File(filePath);
					try {
						// On Lollipop and later the file is first deleted through a DocumentFile.
						// If none is found or that delete fails, plain File.delete is tried.
						if(AppUtils.hasLollipop){
							DocumentFile deleteFile = TagEditorDialog.findDocumentFile(c, file);
							new StringBuilder("Found document File: ").append(deleteFile);
							if(deleteFile != null && !deleteFile.isDirectory()){
								if(deleteFile.delete()){
									new StringBuilder("Document file deleted! ").append(deleteFile.getName());
									// Each branch advances the cursor exactly once; without that
									// the loop would not end.
									cursor.moveToNext();
									continue;
								}
							}
						}
						if (!file.delete()) {
							allSuccess = false;
						}
						cursor.moveToNext();

					} catch(SecurityException e){
						cursor.moveToNext();
					}
				} else {
					cursor.moveToNext();
				}
			}
			// Close Cursor
			cursor.close();
		}
        // Notify MediaStore and let scan the files for removal / changes
		c.getContentResolver().notifyChange(Uri.parse("content://media"), null); 
		return allSuccess;
	}
	
	/**
	 * This will blindly delete the given Track.
	 * <p style="color:red">Use && BE AWARE YOUR COLLECTION WILL BE AFFECTED</p>
	 * 
	 * @param c Context
	 * @param item - Track to be deleted
	 * @throws FileNotFoundException
	 */
	public static boolean deleteTrack(Track item, Context c) throws FileNotFoundException {
		if(item == null || c == null){
			return false;
		}
		int[] ids = new int[]{item.id};
		boolean success = deleteTracksById(c, ids);
		synchronized(trackCache){
			trackCache.remove(item.id);
		}
		// Remove Track from Queue
		PlaybackController.getInstance().removeUpcomingSong(item, true);
		clearTrackCache();
		return success;
	}
	
	/**
	 * This will blindly delete all given Tracks.
	 * <p style="color:red">Use && BE AWARE YOUR COLLECTION WILL BE AFFECTED</p>
	 * 
	 * @param c Context
	 * @param items List of Tracks to delete
	 */
	public static boolean deleteTracks(List<Track> items, Context c) throws FileNotFoundException {
		if(items == null || items.isEmpty() || c == null){
			return false;
		}
		final int size = items.size();
		int[] ids = new int[size];
		for(int i = 0; i < size; i++){
			// Each track leaves the cache and the queue before any file is deleted.
			// removeQueuedSong is passed false here, and one notifyQueueChanged follows the loop.
			ids[i] = items.get(i).id;
			synchronized(trackCache){
				trackCache.remove(ids[i]);
			}
			// Remove Track from Queue
			PlaybackController.getInstance().removeUpcomingSong(items.get(i), false);
		}
		PlaybackController.getInstance().notifyQueueChanged();
		clearTrackCache();
		deleteTracksById(c, ids);
		// This returns true even when some files could not be deleted.
		return true;
	}

    /**
     *  This will blindly delete all Tracks from the given Album and delete the Albums data.
     *	<p style="color:red">Use && BE AWARE YOUR COLLECTION WILL BE AFFECTED</p>
     * @param item Album to be deleted
     * @param c Context
     */
	public static boolean deleteAlbum(Album item, Context c) throws FileNotFoundException {
		if(item == null || c == null){
			return false;
		}
        List<Track> songs = AlbumHelper.getAlbumTracks(item, c);
        // Delete Tracks
        deleteTracks(songs, c);
        // Delete artwork
        AlbumArtworkCache.getInstance(c).deleteAlbumArtwork(item);
        // Clear caches
        clearArtCache();
        clearTrackCache();
		if(AlbumArt.artworkCache != null){
			// Each AlbumArt cache entry is removed while holding the matching AlbumArt options
			// object.
			synchronized(AlbumArt.scaleOptions){
				AlbumArt.artworkCache.remove(item.id);
			}
		}
		if(AlbumArt.drawableCache != null){
			synchronized(AlbumArt.mutableOptions){
				AlbumArt.drawableCache.remove(item.id);
			}
		}
		return true;
	}

	/**
	 * This will blindly delete all Tracks belonging to the given artist
	 * and the artist's image.
	 * <p style="color:red">Use && BE AWARE YOUR COLLECTION WILL BE AFFECTED</p>
	 *
	 * @param c Context
	 * @param item - Artist to be deleted
	 */
	public static boolean deleteArtist(Artist item, Context c) throws FileNotFoundException {
		if(item == null || c == null){
			return false;
		}
		List<Track> Items = ArtistQuery.getArtistSongList(item.id, c);
		deleteTracks(Items, c);
		clearQueueCache();
		clearTrackCache();

		// Delete the artist image
		try {
			ArtistImageCache imageCache = ArtistImageCache.getInstance(c);
			// The image is looked up and deleted by artist title; any failure is ignored.
			String imageUrl = item.title;
			CachedImage img = imageCache.getImage(imageUrl);
			if(img != null){
				img.deleteFiles();
				imageCache.getWritableDatabase().delete("images", "photo_title = ?", new String[]{String.valueOf(imageUrl)} );
			}
		} catch (Exception e){
			// No image available
		}

		return true;
	}
}
