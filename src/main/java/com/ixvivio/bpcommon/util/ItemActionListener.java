/*
 * Runs the chosen action from a list dialog for a genre. The clicked entry's label decides whether
 * the genre is played, queued, queued next, added to a playlist or shown in an info dialog. Labels
 * are matched by reference, so items must hold the very String objects passed in as labels. Both
 * queue actions confirm with a Crouton naming the genre, and the dialog is cancelled afterwards
 * whatever was chosen.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.MediaItem;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

final class ItemActionListener implements DialogInterface.OnClickListener{
	final List items;
	final String removeLabel;
	final FragmentActivity activity;
	final Genre album;
	final String queueLabel, addToPlaylistLabel, infoLabel;
	final String queueNextLabel;

	ItemActionListener(List items, String removeLabel, FragmentActivity activity, 
			Genre album, String queueLabel, String addToPlaylistLabel, String infoLabel, String queueNextLabel) {
		this.items = items;
		this.removeLabel = removeLabel;
		this.activity = activity;
		this.album = album;
		this.queueLabel = queueLabel;
		this.addToPlaylistLabel = addToPlaylistLabel;
		this.infoLabel = infoLabel;
		this.queueNextLabel = queueNextLabel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes items, so items must follow the order of the shown entries. An entry
		// matching no label only cancels the dialog.
		String selected = (String)items.get(which);
		if(selected == removeLabel){
			GenreUtils.playGenre(activity, album.id);
			AppUtils.notifyMusicPlayed(activity);
		} else if(selected == queueLabel) {
			GenreUtils.queueGenre(activity, album.id);
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, album.title), Style.INFO).show();
		} else if(selected == addToPlaylistLabel) {
			// The genre's track list is fetched first and handed to the add-to-playlist dialog.
			List trackIds = GenreUtils.getGenreTracks(activity, album.id);
			MediaDialogs.showAddToPlaylistDialog(trackIds, activity, null);
		} else if(selected == infoLabel) {
			MediaDialogs.showMusicFragmentDialog((MediaItem) album, activity);

		} else if(selected == queueNextLabel){
			GenreUtils.queueGenreNext(activity, album.id);
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, album.title), Style.INFO).show();
		}
		if(dialog != null)
			dialog.cancel();
	}
}
