/*
 * Binds Playlist entries from the public playlists list to rows that show a title, a track-count
 * subtitle and cover art. Cover albums are taken from the PlaylistImageLoader cache, keyed by
 * playlist id. On a cache miss, a PlaylistImageTask is run on AppUtils.threadPool. Typefaces,
 * theme colours and the subtitle suffix are computed once in the constructor and reused for every
 * row.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaylistImageLoader;
import com.ixvivio.bpcommon.util.PlaylistImageTask;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private final PlaylistImageLoader playlistCovers;
	private final boolean darkTheme;
	private final Typeface titleTypeface;
	private final Typeface subtitleTypeface;
	private final int densityDpi;
	/**
	 * Public and raw-typed, so callers may replace it; every element is cast to Playlist, and null
	 * gives a count of 0.
	 */
	public List playlists;
	private String tracksSuffix;


	@Override
	public final Object getItem(int position) {
		return getPlaylist(position);
	}

	public PlaylistAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		playlists = new ArrayList<Playlist>(0);
		this.titleTypeface = TypefaceManager.getLightTypeface(context);
		this.subtitleTypeface = TypefaceManager.getRegularTypeface(context);
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		playlistCovers = new PlaylistImageLoader(context);
		// True when ViewThemeUtils.isLightTheme reports a light theme; rows then get the fixed
		// text colours set in getView.
		darkTheme = ViewThemeUtils.isLightTheme(context);
		final StringBuilder sb = new StringBuilder();
		// The leading space makes a trackCount of 12 read as "12", then a space, then the
		// tracks_lowercase string.
		sb.append(' ');
		sb.append(context.getString(R.string.tracks_lowercase));
		tracksSuffix = sb.toString();
	}

	@Override
	public final int getCount() {
		return playlists != null ? playlists.size() : 0;
	}

	public final Playlist getPlaylist(int position) {
		// A null list or a position past the end returns null.
		return playlists != null && position < playlists.size() ? (Playlist) playlists.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final PlaylistViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_playlist, null);
			holder = new PlaylistViewHolder();
			holder.title  = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			holder.art = (PlaylistDrawableView) convertView.findViewById(R.id.img_songlist_art);
			// At xhigh density and above the title uses the light typeface; below it, both texts
			// use the regular one.
			if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
				holder.title.setTypefaces(subtitleTypeface, titleTypeface);
			} else {
				holder.title.setTypefaces(subtitleTypeface, subtitleTypeface);
			}
			if (darkTheme) {
				holder.title.setColors(0xFF060606, 0xFF707070);
			}
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		final String subtitle;
		final Playlist p = (Playlist) playlists.get(position);
		// A null entry blanks both texts and leaves the art view untouched.
		if (p != null) {
			subtitle = p.trackCount + tracksSuffix;
			holder.title.setTexts(p.title, subtitle);
			
			// Use cached album list if present, otherwise load it in the background
			List albums = (List) playlistCovers.cache.get(p.id);
			// On a cache miss the art is cleared and a background task is started for this bind;
			// on a hit the cached albums are shown at once.
			if (albums == null) {
				holder.art.setAlbums(null);
				PlaylistImageTask task = new PlaylistImageTask(playlistCovers, p.id, holder.art);
				AppUtils.threadPool.execute(task);
			} else {
				holder.art.setAlbums(albums);
			}
		} else {
			holder.title.setTexts((String)null, (String)null);
		}

		return convertView;
	}
}
