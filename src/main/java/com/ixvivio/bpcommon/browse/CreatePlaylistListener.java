/*
 * Handles the confirm button of a create-playlist dialog. It reads the typed name, asks
 * PlaylistManager to create an empty playlist and reports the outcome in a Crouton. On success it
 * rebuilds the fragment's playlist list by installing a fresh adapter and starting a
 * PlaylistLoadTask to fill it. The dialog is cancelled in both outcomes.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.adapter.PlaylistAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

final class CreatePlaylistListener implements DialogInterface.OnClickListener {
	final PlaylistsFragment fragment;
	final EditText nameInput;

	CreatePlaylistListener(PlaylistsFragment PlaylistsFragment, EditText nameInput) {
		this.fragment = PlaylistsFragment;
		this.nameInput = nameInput;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void onClick(DialogInterface dialog, int which)
	{
		// The typed text is passed as-is, without trimming, so leading or trailing spaces become
		// part of the new title.
		String title = nameInput.getText().toString();
		boolean success = PlaylistManager.createPlaylist(title,
				new ArrayList(), fragment.getActivity());
		if(success) {
			// Earlier Croutons are cleared first so only this message is on screen.
			Crouton.cancelAllCroutons();
			Crouton.makeText(fragment.getActivity(),
					fragment.getString(R.string.X_Created, title),
					Style.INFO).show();
			ProgressBar loadingBar = (ProgressBar) fragment.getActivity().findViewById(R.id.progress_playlistloading);
			// Before Jelly Bean the progress bar is shown while reloading; PlaylistLoadTask hides
			// it under the same condition.
			if(!AppUtils.hasJellyBean) {
				loadingBar.setVisibility(View.VISIBLE);	
			}
			// A new, empty adapter replaces the old one, so the list stays blank until the load
			// task assigns the fresh playlists to fragment.adapter.
			fragment.adapter = new PlaylistAdapter(fragment.getActivity());
			ListView listView = (ListView) fragment.getActivity().findViewById(R.id.list_playlist);
			listView.setAdapter(fragment.adapter);
			// From Ice Cream Sandwich on, the task runs on the shared AppUtils.threadPool; older
			// releases use plain execute. Either way the handle is kept in fragment.loadTask.
			if (AppUtils.hasIceCreamSandwich) {
				fragment.loadTask = new PlaylistLoadTask(fragment).executeOnExecutor(AppUtils.threadPool, (Void) null);
			}
			else {
				fragment.loadTask = new PlaylistLoadTask(fragment).execute((Void) null);	
			}
		}
		else {
			Crouton.cancelAllCroutons();
			Crouton.makeText(fragment.getActivity(),
					R.string.Playlist_Creating_Failed, Style.ALERT).show();
		}
		dialog.cancel();
	}
}
