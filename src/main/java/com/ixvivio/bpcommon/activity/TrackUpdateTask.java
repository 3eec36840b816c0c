/*
 * Saves one edited track. doInBackground writes the file tags, with the genre only when one is
 * entered. It then collects MediaStore values for the title and for a changed artist, album or
 * track number, updates genre membership on Honeycomb and later, and updates the media row by id.
 * A successful row update also patches the cached track's title. onPostExecute restores the
 * in-memory fields from the fragment when the database was not updated and shows one of four
 * outcome messages.
 */
package com.ixvivio.bpcommon.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.music.app.free.player.R;

final class TrackUpdateTask extends AsyncTask<Void, Void, Void> {

	private Track t;
	/**
	 * success records the file tag write; databaseUpdated records that the media row changed.
	 */
	boolean success = false, databaseUpdated = false;
	private ProgressDialog dialog;
	private final Context context;
	final TagEditorDialog fragment;

	TrackUpdateTask(TagEditorDialog tagEditorDialog, Track t, Context c) {
		this.fragment = tagEditorDialog;
		this.t = t;
		context = c;
	}

	@Override
	protected final void onPreExecute() {
		// Without a context no dialog is shown; doInBackground and onPostExecute then return at
		// once too.
		if(context == null) {
			super.onPreExecute();
			return;
		}
		String message = fragment.getString(R.string.updating_tags);
		dialog = ProgressDialog.show(context, null, message, 	true, false,
				new TrackUpdateCancelListener(this));
		super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		
		// Cancellation is checked here before any file or database write.
		if(context == null || t == null || t.title == null || t.title.length() == 0 || isCancelled()) return null;
		
		/** READ THE GENRE ENTERED BY THE USER **/
		String newGenre = fragment.genreField != null ? fragment.genreField.getText() != null ?
									fragment.genreField.getText().toString() : "" : "";
		newGenre = newGenre.trim();
		
		/** UPDATE TAG TO NEEDED VALUES **/
		if(!newGenre.equals("")) {										
			// A genre is written to the file only when one is entered.
			success = TagEditorDialog.writeTags(context, t, null, newGenre);
		} else {						
			success = TagEditorDialog.writeTags(context, t, null, null);
		}
		
		/** UPDATE DATABASE **/
		ContentResolver res = context.getContentResolver();
		ContentValues values = new ContentValues();

		/** TITLE **/
		values.put(MediaStore.Audio.AudioColumns.TITLE, t.title);							
		// Artist columns are written only when the name differs from fragment.artist; ARTIST_ID is
		// added only when an artist with that name exists, and the queue cache is cleared.
		if(t.artist != null && !t.artist.equals(fragment.artist)) {						
			/** ARTIST **/
			Artist artist = ArtistQuery.findArtistByName(t.artist, context);
			if (artist != null) {
				values.put(MediaStore.Audio.Media.ARTIST_ID, artist.id);							
			}
			values.put(MediaStore.Audio.AudioColumns.ARTIST, t.artist);							
			MediaUtils.clearQueueCache();
		}

		// Album columns follow the same rule against fragment.album; a found album also updates
		// t.albumId.
		if(t.album != null && !t.album.equals(fragment.album)) {						
			/** ALBUM **/
			Album album = AlbumHelper.getAlbumByName(t.album, context);
			if (album != null) {
				values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, album.id);							
				t.albumId = album.id;
			}
			values.put(MediaStore.Audio.AudioColumns.ALBUM, t.album);							
			MediaUtils.clearArtCache();
		}
		

		/** TRACK **/
		// trackNumber is the track number + (1000 * disc number),
		// so 2001 is track 1 on disc 2.
		t.trackNumber = t.trackNumber % 1000; // remove the disc number
		// Example: a typed track 5 with fragment.discNumber 2 gives 5 % 1000 = 5, then 5 + 2000 =
		// 2005.
		t.trackNumber += (1000 * fragment.discNumber); // add the right disc number back in
		
		// The TRACK column is written only when the combined value differs from
		// fragment.trackValue.
		if(t.trackNumber != fragment.trackValue) {
			values.put(MediaStore.Audio.AudioColumns.TRACK, t.trackNumber);							
		}

		String[] selectionArgs = new String[] { String.valueOf(t.id)};

		try {
			if(AppUtils.hasHoneycomb) {
				
				String newGenre2;
				try {
					newGenre2 = fragment.genreField.getText().toString().trim();
				} catch(NullPointerException e) {
					newGenre2 = null;
				}

				// An emptied genre field removes the old genre, a first genre adds one, and a
				// changed non-empty genre moves the track; an unchanged genre does nothing. Errors
				// are logged without stopping the save.
				if (fragment.genre != null && (newGenre2 == null || newGenre2.length() == 0)) {
					fragment.updateGenreMembership(t, null, context);
				} else if (fragment.genre == null && (newGenre2 != null && newGenre2.length() > 0)) {
					fragment.updateGenreMembership(t, newGenre2, context);
				} else if (fragment.genre != null && !fragment.genre.equals(newGenre2)) {
					if((newGenre2 != null && newGenre2.length() > 0)) {
						fragment.updateGenreMembership(t, newGenre2, context);
					}
				} 
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// Cancelling here keeps the file and genre changes but skips the row update, so
		// onPostExecute restores the fields.
		if(isCancelled()) return null;

		try {
			int rows = res.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, 
					MediaStore.Audio.Media._ID + " =?", selectionArgs);

			if(rows > 0 ) {
				// The cache lock is held while the cached track's title is patched; only the title
				// is copied.
				synchronized (MediaUtils.trackCache) {
					Track t2 = (Track) MediaUtils.trackCache.get(t.id);
					if(t2 != null)
						t2.title = t.title;
					
					databaseUpdated = true;
				}			
			}
		} catch (Exception e) {}

		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		if(context == null) return;
		
		// Without a database update the in-memory track takes back the fragment's values, even
		// when the file write succeeded.
		if(!databaseUpdated) {
			t.title = fragment.title;							
			t.artist = fragment.artist;
			t.album  = fragment.album;
			t.trackNumber    = fragment.trackValue;
		}

		try {
			if(dialog != null) dialog.dismiss();
			String message;
			if(success && databaseUpdated) {
				message = context.getString(R.string.Tag_Edit_Successfully_updated_X, t.title);							
			} else if(success) {
				message = "Successfully updated" +
						" music file.\n" +
						"Failed to update the database.";
			} else if(databaseUpdated) {
				message = "Failed to update" +
						" music file.\n" +
						"Successfully updated the database.";
			} else {
				message = context.getString(R.string.Tag_Edit_Failed_to_update_X, t.title);
			}
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();	
			NavigationUtils.reloadOrSetResult(context);
		} catch (Exception e) {}
		super.onPostExecute(result);
	}

}
