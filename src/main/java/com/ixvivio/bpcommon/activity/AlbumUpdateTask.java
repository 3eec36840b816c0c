/*
 * Saves an edited album title, and optionally a new album artist and year, in two phases. The
 * first phase rewrites the tags of each track file through TagEditorDialog.writeTags. The second
 * updates the MediaStore rows carrying the album id, moves the cover art to the id the album has
 * afterwards, and then reports the outcome in a toast. onPreExecute shows a horizontal progress
 * dialog with a cancel button, doInBackground publishes progress after each track and once more
 * before the database phase, and onPostExecute dismisses the dialog, clears caches and reloads.
 * Cancelling during the track loop returns before the database phase runs.
 */
package com.ixvivio.bpcommon.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.music.app.free.player.R;

import java.util.List;

final class AlbumUpdateTask extends AsyncTask<Void, Void, Void> {
	
	private Album album;
	/**
	 * Set true only when the MediaStore update changes at least one row and the album can then be
	 * found again by its title.
	 */
	boolean success = false;
	/**
	 * tagsUpdated starts false, is set true when the tag phase begins, and stays true only if
	 * every writeTags call succeeds.
	 */
	private boolean tagsUpdated = false, yearValid = true;
	private final Context context;
	private ProgressDialog dialog; 
	/**
	 * Text of the artist field; null, or equal to fragment.artist, leaves the artist of the tracks
	 * and rows unchanged.
	 */
	private @Nullable String artistName = null;
	/**
	 * max is the track count plus one for the database step, so with 9 tracks max is 10 and
	 * progress reaches 10 only when the database phase starts.
	 */
	private int progress, max;
	private String message;
	final TagEditorDialog fragment;
	
	AlbumUpdateTask(TagEditorDialog tagEditorDialog, Album a, Context c, String artistName) {
		this.fragment = tagEditorDialog;
		album  = a;
		context = c;
		this.artistName = artistName;
	}

	@Override
	protected final void onPreExecute () {
		message   = fragment.getString(R.string.updating_tags);
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Back presses cannot close the dialog; only the neutral button cancels, through
		// AlbumUpdateCancelListener, which the background loop notices via isCancelled.
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, fragment.getString(android.R.string.cancel), 
				new AlbumUpdateCancelListener(this));
		dialog.show(); 
		super.onPreExecute();
	}
	
	@Override
	protected final Void doInBackground(Void... arg0) {
		// A null album or an empty title skips both phases, so success and tagsUpdated stay false
		// and onPostExecute reports failure.
		if (album != null && album.title != null && album.title.length() != 0) {
            List<Track> tracks = AlbumHelper.getAlbumTracks(album, context);
            if (tracks != null) {
            	this.max = tracks.size() + 1;
            	tagsUpdated = true;
            	/** UPDATE TAG FILES **/
            	String newYear = null;
            	try {
            		// The new year is read from fragment.trackField; any exception while reading
            		// it marks the year invalid, so no year is passed on.
            		newYear = fragment.trackField.getText().toString().trim();
            		yearValid = true;
            	} catch(Exception e) {
            		yearValid = false;
            	}
            	
                // Each track, null or not, advances progress; a non-null track gets the album
                // title and id, the new artist when it differs, and a tag write that carries the
                // year only when it changed and is valid. The &= keeps tagsUpdated false after the
                // first failed write.
                for (Track t : tracks) {
                    this.progress++;
                    publishProgress((Void)null);
                    if (t != null) {
                       t.album = album.title;
                       t.albumId = album.id;
                        if (artistName != null && !artistName.equals(fragment.artist)) {
                        	t.artist = artistName;
                        	new StringBuilder("Changing Album Artist to: ").append(artistName);
                        } else {
                        	new StringBuilder("Not changing Artist, originalArtist: ").append(fragment.artist).append(" artistTitle: ").append(artistName);
                        }
                        if (newYear != null && !newYear.equals(fragment.year) && yearValid) {
                        	tagsUpdated &= TagEditorDialog.writeTags(context, t, newYear, null);	
                        } else {
                        	tagsUpdated &= TagEditorDialog.writeTags(context, t, null, null);
                        }
                    } else {
                    	continue;
                    }
                    // Checked after the current file is written; returning here skips the whole
                    // database phase, so success stays false.
                    if(isCancelled() || context == null) return null;
                }
            
                /** UPDATE DATABASE **/
                this.progress++;
                // This is the extra step counted by the +1 in max.
                publishProgress((Void) null);
                
                try {
                	ContentResolver res = context.getContentResolver();
                	ContentValues values = new ContentValues();                	
                	values.put(MediaStore.Audio.Albums.ALBUM, album.title);

                    for(Track track : tracks) {
                    	track.album = album.title;
                    	track.albumId = album.id;
                    }
                    
                    if (artistName != null && !artistName.equals(fragment.artist)) {
                        values.put(MediaStore.Audio.AudioColumns.ARTIST, artistName);
                        // ARTIST_ID is added only when an artist with that name already exists;
                        // otherwise only the artist name column changes.
                        Artist newArtist = ArtistQuery.findArtistByName(artistName, context);
                        if(newArtist!= null) {
                        	// in this case, we already had an artist with this name.
                            values.put(MediaStore.Audio.Media.ARTIST_ID, newArtist.id);
                        }
                        for(Track track : tracks) {
                        	track.artist = artistName;
                        }
                    }
                                        
                    // The database gets the year only if it parses as an integer, e.g. "1999" is
                    // stored and "99a" is skipped, while the tag files received it whether or not
                    // it parses.
                    if (newYear != null && !newYear.equals(fragment.year) && yearValid) {
                        try {
                            Integer.parseInt(newYear);
                            values.put(MediaStore.Audio.Media.YEAR, newYear);
                        } catch(NumberFormatException e) {}
                    }
                    
                    // The cover is loaded before the rows change so it can be moved to the album's
                    // new id afterwards; it is null when the id is flagged in
                    // AlbumArt.badAlbumIds, and then no art is moved.
                    String[] selectionArgs = new String[] { String.valueOf(album.id)};
                    // before we change things, keep a copy.
                    Bitmap originalCover = AlbumArt.badAlbumIds.get(album.id) ? null : 
                    						AlbumArt.loadAlbumArtForDisplay(context, album.id);
                    
    				// Rows are matched by the old album id; only a nonzero count lets the rest of
    				// the database phase run.
    				int rows = res.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, 
    						MediaStore.Audio.Media.ALBUM_ID+ " =?", selectionArgs);
    				
    				if(rows > 0 ) {
    					// With album merge on, album.tracks holds sub-albums whose rows receive
    					// the same values; their row counts are not checked.
    					if(AlbumHelper.isAlbumMergeEnabled(context)) {
    						List<Album> subAlbums = album.tracks;
    						if(subAlbums != null)
    						for (Album subAlbum : subAlbums) {
    							selectionArgs = new String[] { String.valueOf(subAlbum.id)};
								res.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, 
		    						MediaStore.Audio.Media.ALBUM_ID+ " =?", selectionArgs);
							}
    					}
    					
    					// The album is looked up again by title because the updated rows may now
    					// belong to a different album id; album.id takes that id so later users of
    					// the object see it.
    					Album newAlbum = AlbumHelper.getAlbumByName(album.title, context);
						
				    	if(newAlbum != null) {
							if(AlbumHelper.isAlbumMergeEnabled(context)) {
								album.tracks = newAlbum.tracks;
							}
							if(originalCover != null)
							AlbumArt.moveAlbumArt(album, newAlbum, context);
							album.id = newAlbum.id; // our original album must have its id updated.
					    	success = true;
				    	}
				    	
					}
				} catch (Throwable e) {
					// Any throwable in the database phase is logged and counted as a failed
					// database update.
					AppUtils.logException(e);
					success = false;
				}                
            }
		} 
		return null;
	}
	
	@Override
	protected final void onProgressUpdate(Void... values) {
		// Runs on the UI thread and reads the progress and max fields the background thread
		// writes; failures while updating the dialog are ignored.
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
				String tagmsg = "";
				if(dialog != null) dialog.dismiss();
				if(success) {
					tagmsg += "Successfully updated Album database.\n";
				} else {
					// On database failure the album title is set back to fragment.title before it
					// is used in the failure message.
					album.title = fragment.title;
					tagmsg += context.getString(R.string.Tag_Edit_Failed_to_update_X, album.title) + "\n";
				}
				
				if(tagsUpdated) {
					tagmsg += "Successfully updated tag files.";
				} else {
					tagmsg += "Failed to update tag files, cannot write!\n";
				}
				
				// Full success replaces the combined text with one success string; the track and
				// art caches are cleared when either phase succeeded, and left alone when both
				// failed.
				if(success && tagsUpdated) {
					tagmsg = context.getString(R.string.Tag_Edit_Successfully_updated_X, album.title);
					MediaUtils.clearTrackCache();
					MediaUtils.clearArtCache();
				} else if(success || tagsUpdated) {
					MediaUtils.clearTrackCache();
					MediaUtils.clearArtCache();
				}
				// The screen is reloaded in every outcome, before the toast is shown.
				NavigationUtils.reloadOrSetResult(context);
				Toast.makeText(context, tagmsg, Toast.LENGTH_LONG).show();
				
			} catch (Exception e) {}
			super.onPostExecute(result);			
		}
	}
	
}
