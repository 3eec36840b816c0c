/*
 * Save-button handler of the tag editor: it copies the title field into fragment.music and acts on
 * the item's type. A track gets its artist, album and track number from the fields and is saved by
 * TrackUpdateTask. A genre is renamed at once in MediaStore. Artists and albums go to
 * ArtistUpdateTask and AlbumUpdateTask, the latter with the artist field's text. Any exception
 * shows an alert crouton, and the editor dialog is dismissed in every case.
 */
package com.ixvivio.bpcommon.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.NavigationUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class TagSaveClickListener implements DialogInterface.OnClickListener {

	final TagEditorDialog fragment;
	
	TagSaveClickListener(TagEditorDialog tagEditorDialog) {
		fragment = tagEditorDialog;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
		
		try {
			// The title is set on the shared object first, so each task and the genre update read
			// the edited value.
			fragment.music.title = TagEditorDialog.getTextOrDefault(fragment.titleField, "");
			if(fragment.music instanceof Track) {

				Track t = (Track) fragment.music;
				t.artist = TagEditorDialog.getTextOrDefault(fragment.artistField, "");
				t.album = TagEditorDialog.getTextOrDefault(fragment.albumField, "");
				// An empty or non-numeric track field leaves trackNumber unchanged rather than
				// aborting the save.
				try {
					int trackNum = Integer.parseInt(TagEditorDialog.getTextOrDefault(fragment.trackField, ""));
					t.trackNumber = trackNum;
				} catch (Exception e) {}
				new TrackUpdateTask(fragment, t, fragment.getActivity()).execute((Void)null);

			} else if(fragment.music instanceof Genre) {
				// The genre rename runs on the UI thread; on failure the title is set back to
				// fragment.title.
				boolean updateOK = updateGenre((Genre) fragment.music);
				if(updateOK) {
					NavigationUtils.reloadOrSetResult(fragment.getActivity());
					Toast.makeText(fragment.getActivity(), "Successfully updated Genre", Toast.LENGTH_LONG).show();
				} else {
					fragment.music.title = fragment.title;
					Toast.makeText(fragment.getActivity(), "Failed to update Genre", Toast.LENGTH_LONG).show();
				}
			} else if(fragment.music instanceof Artist) {
				new ArtistUpdateTask(fragment, (Artist) fragment.music, fragment.getActivity()).execute((Void)null);
			} else if(fragment.music instanceof Album) {
				// The artist field text is passed so AlbumUpdateTask can compare it with
				// fragment.artist and change the album artist only when it differs.
				new AlbumUpdateTask(fragment, (Album) fragment.music, fragment.getActivity(),fragment.artistField.getText().toString()).execute((Void)null);
			}
		}catch (Exception e){
			Crashlytics.logException(e);
			Crashlytics.logException(e);
			Crouton.cancelAllCroutons();
			Crouton.showText(fragment.getActivity(), "Failed to Update music", Style.ALERT);
			
		}
		
		// The editor closes right after dispatch; the started tasks keep running with their own
		// progress dialogs.
		dialog.dismiss();

	}
    /**
     * Renames the genre row with the matching _id and returns true only if at least one row
     * changed; a null genre returns false without a query.
     */
    private boolean updateGenre(Genre genre) {
        boolean updated = false;
        if(genre!= null) {
			ContentResolver res = fragment.getActivity().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Genres.NAME, genre.title);
			String[] selectionArgs = new String[]{String.valueOf(genre.id)};
			int rows = res.update(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values, "_id =?", selectionArgs);
			if(rows > 0) {
				updated = true;
			}
		}
		return updated;
    }
	
}
