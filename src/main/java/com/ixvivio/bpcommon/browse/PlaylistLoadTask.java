/*
 * Loads all playlists in the background. Back on the UI thread it hands them to the playlists
 * fragment's adapter and restores the saved scroll position. It then fades out the loading bar and
 * reveals the content view.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import java.util.List;

final class PlaylistLoadTask extends AsyncTask {
	List playlists;
	final PlaylistsFragment fragment;

	PlaylistLoadTask(PlaylistsFragment PlaylistsFragment) {
		fragment = PlaylistsFragment;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Runs off the UI thread. The list is kept in a field rather than returned, so
		// onPostExecute reads playlists instead of its result argument.
		playlists = PlaylistManager.getAllPlaylists(fragment.getActivity());
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// A null activity means the fragment is no longer attached, so nothing in the UI is
		// touched.
		if(fragment.getActivity() != null) {
			// A null or empty result leaves the adapter as it was, but the loading bar is still
			// hidden and the content still shown below.
			if ((playlists != null) && (!playlists.isEmpty())) {
				if(fragment.adapter != null) {
					fragment.adapter.playlists = playlists;
					fragment.adapter.notifyDataSetChanged();
					fragment.listView.setSelectionFromTop(PlaylistsFragment.savedPosition, PlaylistsFragment.savedOffset);
				}
			}
			ProgressBar progressBar = (ProgressBar) fragment.getActivity().findViewById(R.id.progress_playlistloading);
			if ((progressBar != null) && (!AppUtils.hasJellyBean))
			{
				progressBar.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.progress_fadeout));
				progressBar.setVisibility(View.GONE);
			}
			fragment.contentView.setVisibility(View.VISIBLE);
		}
	}

}
