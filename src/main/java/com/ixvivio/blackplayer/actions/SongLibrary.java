package com.ixvivio.blackplayer.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.SortOrders;
import com.music.app.free.player.MusicService;

import java.lang.ref.SoftReference;

/**
 * Utility for loading the song library.
 */
@SuppressLint("NewApi")
public final class SongLibrary {	
	/**
	 * Starts the music service if the playback controller is not ready yet.
	 * 
	 * @param context app context
	 */
    public static void ensureServiceRunning(Context context) {
    	// A null context is ignored. The service is started only while the controller reports
    	// media as not ready.
    	if (context != null) {
    		PlaybackController controller = PlaybackController.getInstance();
    		if (!controller.mediaReady) {
    			context.startService(new Intent(context, MusicService.class));
    		}
    	}
    }
    
    /**
     * Ensures storage provider is loaded for {@link Track} items.
     * 
     * @param context app context
     * @return cached list of all Tracks in system.
     */
	public static final Track[] getTracks(Context context) {
    	Track[] tracks;
    	// Returns null when loading leaves no cached array, for example when no tracks match or
    	// the query fails.
    	if (MediaUtils.lookupCacheRef != null
    			&& MediaUtils.lookupCacheRef.get() != null) {
    		tracks = MediaUtils.lookupCacheRef.get();
    	} else {
    		// The query runs on the calling thread. The reference is read again afterwards because
    		// loading may not publish anything.
    		loadTracks(context);
    		
    		if (MediaUtils.lookupCacheRef != null
    				&& MediaUtils.lookupCacheRef.get() != null) {
    			tracks = MediaUtils.lookupCacheRef.get();
    		} else {
    			tracks = null;
    		}
    	}
    	return tracks;
    }
    
    
    /**
     * Loads {@link Track} items to storage provider.
     * May take a while, call this method from background thread.
     * 
     * @param context app context
     */
    public static void loadTracks(Context context){
		try {	
			Cursor cursor = null;
			try {
				// The projection order fixes the column indices read below. 0 is id, 1 title, 2
				// artist, 3 data, 4 duration, 5 album id, 6 album, 7 track. Changing it needs
				// matching getInt/getString indices.
				cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] {
								/*0*/ MediaStore.Audio.Media._ID,
								/*1*/ MediaStore.Audio.Media.TITLE,
								/*2*/ MediaStore.Audio.Media.ARTIST,
								/*3*/ MediaStore.Audio.Media.DATA,
								/*4*/ MediaStore.Audio.Media.DURATION,
								/*5*/ MediaStore.Audio.Media.ALBUM_ID,
								/*6*/ MediaStore.Audio.Media.ALBUM,
								/*7*/ MediaStore.Audio.Media.TRACK
								},
								MediaUtils.getTrackSelectionFilter(context), 
								null,
								SortOrders.getTrackSorting(context, "Library","title_key"));
				if(cursor == null){
					// query failed, nothing to load
				}else if (cursor.getCount() == 0) {
					cursor.close();
					// NO MEDIA
				} else {
					cursor.moveToFirst();
					
					// index 0 is reserved for the shuffle entry
					Track[] tracks = new Track[cursor.getCount() + 1];
					// Rows fill index 1 onward. For example, 40 rows give an array of length 41,
					// with the shuffle entry at 0.
					synchronized (MediaUtils.trackCache) {
						int x = 1;
						do {
							Track item = new Track(cursor.getInt(0),
									cursor.getString(3), cursor
											.getString(1), cursor
											.getString(2), cursor
											.getInt(4), cursor.getString(6), cursor.getInt(5), cursor.getInt(7));
							tracks[x++] = item;

							MediaUtils.trackCache.put(item.id, item);
						} while ((cursor != null)
								&& (cursor.moveToNext()));
						cursor.close();
					}					
					if (tracks.length > 0) {
						tracks[0] = Track.SHUFFLE_TRACK;
					}
					// A soft reference lets the collector drop the array under memory pressure, so
					// readers must expect get() to return null and reload.
					MediaUtils.lookupCacheRef = new SoftReference<Track[]>(tracks);
				}
			} catch (SQLiteException e) {
				Crashlytics.logException(e);
			}
		} catch (Exception e) {
			// The cache reference is assigned last, so a failure here leaves any earlier array in
			// place.
			Crashlytics.logException(e);
		}
	}
}
