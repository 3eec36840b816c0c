/*
 * Loads the bookmarked tracks for BookmarkFragment off the main thread, choosing the query by the
 * stored bookmark type, and caches a non-empty result in MediaUtils.genericCacheRef so a recreated
 * fragment can skip the query. On completion it fills the fragment's adapter and makes the footer
 * remove the bookmark. If nothing was found it clears the bookmark so the fragment next shows the
 * search instead.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

final class BookmarkLoadTask extends AsyncTask<Void, Void, Void> {
	
	final BookmarkFragment fragment;
	private List loadedSongs;
	
	BookmarkLoadTask(final BookmarkFragment frag) {
		this.fragment = frag;
	}
	
	@Override
	protected final Void doInBackground(Void... app) {
		final int bookmarkType = fragment.getBookmarkType();
		final int bookmarkId = fragment.getBookmarkId();
		
		// With no bookmark, loadedSongs stays null, which onPostExecute treats as empty.
		if (bookmarkType == -1 || bookmarkId == -1)
			return null;

		// Types 3, 2, 8 and 7 load album, artist, playlist and genre tracks respectively; any
		// other type leaves loadedSongs null.
		if (bookmarkType == 3) {
			loadedSongs = AlbumHelper.getTracksByAlbumId(bookmarkId, fragment.getActivity());
		}
		else if (bookmarkType == 2) {
			loadedSongs = ArtistQuery.getArtistSongList(bookmarkId, fragment.getActivity());
		}
		else if (bookmarkType == 8) {
			loadedSongs = PlaylistManager.getPlaylistTracks((Context) fragment.getActivity(), (long) bookmarkId);
		}
		else if (bookmarkType == 7) {
			loadedSongs = GenreUtils.getGenreTracks(fragment.getActivity(), bookmarkId);
		}
		
		if (loadedSongs != null && !loadedSongs.isEmpty()) {
			// Index 0 becomes the shuffle row that BookmarkFragment's click handlers treat
			// specially; the SoftReference lets the cache be dropped under memory pressure, after
			// which the fragment queries again.
			loadedSongs.add(0, Track.SHUFFLE_TRACK);
			
			MediaUtils.genericCacheRef = new SoftReference(loadedSongs);
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Void result) {
		if (fragment.getActivity() == null) {
			return;
		}
		
		ListView listView = (ListView) fragment.getActivity().findViewById(R.id.list_songs);
		if (fragment.adapter == null) {
			fragment.adapter = new SongListAdapter(fragment.getActivity(), new ArrayList());
			listView.setAdapter(fragment.adapter);
		}
		fragment.adapter.setSongs(loadedSongs); 
		fragment.footerView.setOnClickListener(new BookmarkRemoveRetryListener(this));
		if (fragment.progressBar != null) {
			fragment.progressBar.setVisibility(View.GONE);
		}
		// A bookmark that yields no tracks, e.g. type 8 whose playlist query returns an empty
		// list, is cleared exactly as pressing the footer would.
		if (loadedSongs == null || loadedSongs.isEmpty()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			prefs.edit().putInt("bookmark_type", -1)
					.putString("bookmark_title", null).putInt("bookmark_id", -1)
					.commit();
			if (MediaUtils.genericCacheRef != null)
				MediaUtils.genericCacheRef.clear();
			
			if (fragment.getActivity() instanceof BaseNowPlayingActivity) {
				((BaseNowPlayingActivity)fragment.getActivity()).reloadUI();
			}
		}
	}
}
