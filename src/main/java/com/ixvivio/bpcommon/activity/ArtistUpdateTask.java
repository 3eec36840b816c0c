/*
 * Renames an artist in two phases and reports the outcome. First the new name is written into the
 * tags of each of the artist's tracks through TagEditorDialog.writeTags, with progress published
 * per track. Then the MediaStore rows carrying the old artist id get the new name, and artist.id
 * is replaced by the id found for that name. onPreExecute shows a horizontal progress dialog whose
 * neutral button cancels the task; onPostExecute picks one of four messages from success and
 * tagsUpdated, clears the track and queue caches unless both failed, and reloads.
 */
package com.ixvivio.bpcommon.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.music.app.free.player.R;

import java.util.List;

final class ArtistUpdateTask extends AsyncTask<Void, Void, Void> {
	
	private Artist artist;
	/**
	 * True when the MediaStore update changes at least one row, even if the later lookup by name
	 * finds nothing.
	 */
	boolean success = false;
	/**
	 * Starts false, is set true when the tag phase begins, and becomes false if any writeTags call fails.
	 */
	boolean tagsUpdated = false;
	private final Context context;
	private ProgressDialog dialog; 
	/**
	 * max is the song count plus one for the database step.
	 */
	private int progress, max;
	private String message;
	final TagEditorDialog fragment;
	
	ArtistUpdateTask(TagEditorDialog tagEditorDialog, Artist a, Context c) {
		fragment = tagEditorDialog;
		artist  = a;
		context = c;
	}

	@Override
	protected final void onPreExecute() {
		message = fragment.getString(R.string.updating_tags);
		this.dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, fragment.getString(android.R.string.cancel), 
				new ArtistUpdateCancelListener(this));
		dialog.show(); 
		super.onPreExecute();
	}
	
	@Override
	protected final Void doInBackground(Void... arg0) {
		// A null artist or an empty title skips both phases, leading to the branch that reports
		// both failures and restores the title.
		if (artist != null && artist.title != null && artist.title.length() != 0) {
			
            List<Track> songlist = ArtistQuery.getArtistSongList(artist.id, context);
            if (songlist != null) {
            	this.max = songlist.size() + 1;
            	tagsUpdated = true;
            	/** UPDATE TAG FILES **/
                for (Track track : songlist) {
                    this.progress++;
                    publishProgress((Void)null);
                   track.artist = artist.title;
                   // writeTags is called before the && so every remaining file is still written
                   // after a failure; with the operands swapped, the short circuit would skip the
                   // rest.
                   tagsUpdated = TagEditorDialog.writeTags(context, track,  null, null) && tagsUpdated;
                    // Cancelling returns after the current file, skipping the database phase, so
                    // success stays false and the artist title is restored in onPostExecute.
                    if(isCancelled() || context == null) return null;
                }

            
                /** UPDATE DATABASE **/
                if(context != null) {	                
	                ContentResolver res = context.getContentResolver();
	                ContentValues values = new ContentValues();
	                values.put(MediaStore.Audio.AudioColumns.ARTIST, artist.title);
	                this.progress++;
	                publishProgress((Void) null);

                	for(Track track : songlist) {
                		track.artist = artist.title;
                	}

	                String[] selectionArgs = new String[] { String.valueOf(artist.id)};
					// Rows are matched by the old artist id, so every track of that artist gets
					// the new name.
					int rows = res.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, 
							 MediaStore.Audio.AudioColumns.ARTIST_ID+ " =?", selectionArgs);

					if(rows > 0 ) {
						success = true;
						// artist.id follows the id MediaStore now holds for the new name; it stays
						// unchanged when no artist is found.
						Artist newArtist = ArtistQuery.findArtistByName(artist.title, context);
						if(newArtist != null) {
							artist.id = newArtist.id;
						}

					}
	            }
            }
		} 
		return null;
	}
	
	@Override
	protected final void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		try {
			if(dialog != null) {
				dialog.setMax(max);
				dialog.setProgress(progress);
			}
		} catch (Throwable e) {}
	}
	
	@Override
	protected final void onPostExecute(Void result) {
		if(context != null) {
			try {
				if(dialog != null) dialog.dismiss();

				if(success && tagsUpdated) {
					message = context.getString(R.string.Tag_Edit_Successfully_updated_X, artist.title);	
					MediaUtils.clearTrackCache();
					MediaUtils.clearQueueCache();
				} else if(success) {
					message = context.getString(R.string.Tag_Edit_Successfully_updated_X, artist.title)+"\n" + "Failed to update tag files!\n";
					MediaUtils.clearTrackCache();
					MediaUtils.clearQueueCache();
				} else if(tagsUpdated) {
					// When the database update failed, the title is set back to fragment.title,
					// whatever happened to the tag files.
					artist.title = fragment.title;
					message = "Artist update Failed!\n" + "Successfully updated tag files.";
					MediaUtils.clearTrackCache();
					MediaUtils.clearQueueCache();
				} else {
					artist.title = fragment.title;
					message = "Artist update Failed!\n" + "Failed to update tag files!\n";
				}
				
				NavigationUtils.reloadOrSetResult(context);
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			} catch (Exception e) {}
			super.onPostExecute(result);
		}
	}
	
}
