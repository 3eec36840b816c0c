/*
 * Background task that fetches the genre list through GenreUtils off the main thread. Back on the
 * main thread it hides the loading spinner, gives the genres to the owner's adapter and restores
 * the scroll position kept in AlbumsFragment's static fields.
 */
package com.music.app.free.player.genre;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.music.app.free.player.R;

final class AlbumLoadTask2 extends AsyncTask<Void, Void, Void> {
	/**
	 * Written in doInBackground and read in onPostExecute. It stays null if the activity was gone
	 * during loading, and setGenres then receives null.
	 */
	private Genre[] albums;
	final AlbumsFragment owner;

	@Override
	protected final Void doInBackground(Void... params) {
		if (owner.getActivity() != null)
			albums = GenreUtils.getGenres(owner.getActivity());

		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		if (owner.getActivity() != null) {
			ProgressBar progress = owner.getView() == null ? null
					: (ProgressBar) owner.getView().findViewById(R.id.progress_albumloading);
			if (progress != null)
				progress.setVisibility(View.GONE);

			if (owner.getActivity() != null && !owner.isDetached()) {
				if (owner.adapter != null)
					owner.adapter.setGenres(albums);
				// Reapplies the saved position, because the first call in onActivityCreated ran
				// while the list was still empty.
				owner.listView.setSelectionFromTop(AlbumsFragment.savedPosition,
						AlbumsFragment.savedOffset);
			}

		}
	}

	AlbumLoadTask2(AlbumsFragment albumsFragment) {
		super();
		this.owner = albumsFragment;
	}
}
