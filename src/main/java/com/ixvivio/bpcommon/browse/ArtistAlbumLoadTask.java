/*
 * Queries the albums of ArtistAlbumGridFragment's artist by id off the UI thread. When done, it
 * builds a new AlbumGridAdapter from the list, sets it on the grid and hides the loading progress
 * bar.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.adapter.AlbumGridAdapter;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.music.app.free.player.R;

import java.util.List;

final class ArtistAlbumLoadTask extends AsyncTask<Void, Void, Void> {
	final ArtistAlbumGridFragment owner;

	private List albums;

	ArtistAlbumLoadTask(ArtistAlbumGridFragment fragment) {
		super();
		this.owner = fragment;
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		return loadAlbums();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// The result is discarded unless both the activity and the fragment's view still exist.
		if (owner.getActivity() != null && owner.getView() != null) {
			owner.adapter = new AlbumGridAdapter(owner.getActivity(), albums);
			owner.gridView.setAdapter(owner.adapter);

			if (owner.getView() != null) {
				ProgressBar bar = (ProgressBar) owner.getView()
						.findViewById(R.id.progress_albumgridloading);
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
			}
		}
	}

	private Void loadAlbums() {
		Artist artist = owner.artist;
		if (artist != null) {
			try {
				// On failure the exception goes to Crashlytics and albums stays null; that null
				// list is still handed to the new adapter.
				albums = ArtistQuery.getAlbumsByArtist(artist.id, owner.getActivity());
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
		if (isCancelled()) { }
		return null;
	}
}
