/*
 * Builds the label list for an album's menu and carries out the tapped action.
 * ItemMenu.showAlbumMenu gives items to the dialog adapter and this object as the click listener,
 * so the row index passed to onClick is a position in items. The constructor must make the add
 * calls in display order. Each field keeps the exact string object stored at its row, and onClick
 * compares by reference.
 */
package com.ixvivio.blackplayer.actions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.util.AlbumCoverAutoTask;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions of the menu of one album, with its labels in menu order; the tapped row is matched by
 * identity. Edit and Delete are listed only when their shortcut preferences are on.
 */
final class AlbumItemListener implements DialogInterface.OnClickListener {
	final FragmentActivity activity;
	final Album album;
	/**
	 * Capacity 9 is the seven fixed rows plus Edit and Delete.
	 */
	final List<String> items = new ArrayList<String>(9);
	final String play, playNext, queue, addToPlaylist, cover, downloadCover, deleteCover, edit, delete;

	AlbumItemListener(FragmentActivity activity, Album album) {
		this.activity = activity;
		this.album = album;
		play = add(R.string.Play);
		playNext = add(R.string.Play_Next);
		queue = add(R.string.Queue);
		addToPlaylist = add(R.string.Add_to_Playlist);
		cover = add(R.string.Album_cover);
		downloadCover = add(R.string.Download_cover);
		deleteCover = add(R.string.Delete_cover);
		// With Edit off and Delete on, items has 8 rows and Delete sits at index 7. The null edit
		// field matches no row, because every stored label is a non-null string.
		edit = UiPreferences.isShortcutEdit(activity) ? add(R.string.Edit) : null;
		delete = UiPreferences.isDeleteShortcut(activity) ? add(R.string.Delete) : null;
	}

	private String add(int labelId) {
		String label = activity.getString(labelId);
		items.add(label);
		return label;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String selected = items.get(which);
		if (selected == play) {
			// Clears the queues and starts the album.
			AlbumHelper.enqueueAlbumWithMessage(activity, album);
			AppUtils.notifyMusicPlayed(activity);
		} else if (selected == playNext) {
			AlbumHelper.addAlbumTracks(activity, album);
			showQueued();
		} else if (selected == queue) {
			AlbumHelper.queueAlbum(activity, album);
			showQueued();
		} else if (selected == addToPlaylist) {
			MediaDialogs.showAddToPlaylistDialog(AlbumHelper.getAlbumTracks(album, activity), activity, null);
		} else if (selected == cover) {
			Navigator.openAlbumArt(album, activity);
		} else if (selected == downloadCover) {
			// The indeterminate progress dialog is handed to the task along with the album.
			ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.downloading_image), true);
			new AlbumCoverAutoTask(album, activity, progress).execute();
		} else if (selected == deleteCover) {
			MediaDialogs.showDeleteAlbumCoverDialog(album, activity);
		} else if (selected == edit) {
			MediaDialogs.showMusicFragmentDialog((MediaItem) album, activity);
		} else if (selected == delete) {
			MediaDialogs.showDeleteMusicDialog((MediaItem) album, activity);
		}
		// Every tap closes the menu, whichever branch ran.
		if (dialog != null)
			dialog.cancel();
	}

	private void showQueued() {
		// Any crouton already showing is cleared first, so the queued notice appears at once
		// instead of waiting behind it.
		Crouton.cancelAllCroutons();
		Crouton.makeText(activity, activity.getString(R.string.X_Queued, album.title), Style.INFO).show();
	}
}
