/*
 * Loads an album's tracks and art off the UI thread for an AlbumDetailsAdapter. doInBackground
 * fetches the tracks, puts two shuffle rows in front and finds the row of the playing track. It
 * then publishes progress, so onProgressUpdate can hand the list to the adapter, hide the progress
 * bar and scroll before the art is ready. Next it takes art from the drawable cache or decodes it,
 * and onPostExecute passes the bitmap or drawable to the adapter.
 */
package com.ixvivio.bpcommon.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.view.DefaultImages;

import java.util.ArrayList;
import java.util.List;

final class SongListLoadTask extends AsyncTask<Void, Void, Void> {
	List songs;
	Bitmap art;
	Drawable artDrawable;
	/**
	 * Stays -1 when the playing track is not in this album.
	 */
	private int currentIndex = -1;
	final AlbumDetailsAdapter owner;
	
	SongListLoadTask(AlbumDetailsAdapter adapter) {
		this.owner = adapter;
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		if (owner.context == null) return null;
		
		songs = AlbumHelper.getAlbumTracks(this.owner.album, this.owner.context);
		
		if(songs == null) {
			publishProgress((Void) null);
			return null;
		}
	
		// Add 2x shuffle tracks
		songs.add(0, Track.SHUFFLE_TRACK);
		songs.add(1, Track.SHUFFLE_TRACK);
		
		if (isCancelled()) {
			return null;
		}
		
		if(songs.size() > 2) {
			// Check for current playing track
			Track currentTrack = MediaUtils.getCurrentTrack(owner.context);
			if(currentTrack != null && currentTrack.albumId == owner.album.id) {
				final int trackId = currentTrack.id;
				
				for (int i = 2; i < songs.size(); i++) { // Start at 2 to skip the shuffle rows
					Track t = (Track) songs.get(i);
					if(t != null && t.id == trackId) {
						currentIndex = i;
						break;
					}
				}
			}
		}
		
		publishProgress((Void) null);
		
		if(!AlbumArt.badAlbumIds.get(owner.album.id)) {
			// The cached drawable is used only when UiPreferences.isTablet is false; tablets
			// always decode the bitmap again.
			if (AlbumArt.drawableCache != null && !UiPreferences.isTablet(owner.context)) {
				RecyclableBitmapDrawable cachedDrawable = (RecyclableBitmapDrawable)
						AlbumArt.drawableCache.get(owner.album.id);
				if (cachedDrawable != null) {
					artDrawable = cachedDrawable;
				} else {
					art = AlbumArt.loadAlbumArt(owner.context, owner.album.id);
				}
			} else {
				art = AlbumArt.loadAlbumArt(owner.context, owner.album.id);
			}
		} else {
			// Albums flagged as bad get the default grid image instead of any load.
			artDrawable = DefaultImages.getGridAlbumImage(owner.context);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		this.owner.albumArtBitmap = art;
		this.owner.albumArtDrawable = artDrawable;
		owner.notifyDataSetChanged();
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onProgressUpdate(Void... progress) {
		if (songs == null) {
			// A missing track list becomes empty, so the adapter never receives null.
			songs = new ArrayList(0);
		}
		
		this.owner.songs = songs;
		if(owner.progressBar != null) {
			this.owner.progressBar.setVisibility(View.GONE);
		}
		owner.notifyDataSetChanged();
		// Only a playing row past index 5 is scrolled to; an earlier one leaves the list where it
		// is.
		if(currentIndex != -1) {
			if(owner.listView != null)
				if(currentIndex > 5)
					owner.listView.setSelection(currentIndex);
		}
		
		super.onProgressUpdate(progress);
	}
}
