/*
 * Shows a list of Track objects as rows, building on AbstractSongAdapter's inflater, context,
 * typefaces and layout flags. getView returns a fresh createRow view for position 0; every other
 * position binds either the standard row (SongHolder2) or the butter row (ButterSongHolder), each
 * reused through the view tag. Binding bolds and whitens the row whose track id equals
 * PlaybackController's currentTrackId. It starts a ThumbnailLoader request for the track's album
 * when the holder last showed a different album. removeSong, insertSong and moveSong edit the list
 * in place and call notifyDataSetChanged after a change.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongListAdapter extends AbstractSongAdapter {
	protected List			songs;
	protected ThumbnailLoader 		artLoader;

	public SongListAdapter(final Activity con, List songs) {
		this(con, songs, null);
	}

	public SongListAdapter(final Activity con, List songs, com.ixvivio.bpcommon.view.OverflowClickListener overflowListener) {
		super(con);

		if (songs == null) {
			// A null list becomes an immutable empty list, whereas setSongs uses a growable
			// ArrayList instead.
			songs = Collections.emptyList();
		}

		artistTypeface = TypefaceManager.getRegularTypeface(con);
		highlightTypeface = TypefaceManager.getBoldTypeface(con);
		defaultArtDrawable = DefaultImages.getDefaultTrack(con);

		this.songs = songs;

		// On xhdpi and denser screens titleTypeface is the light face; otherwise it is the same
		// regular face as artistTypeface.
		if (con.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			titleTypeface = TypefaceManager.getLightTypeface(con);
		} else {
			titleTypeface = artistTypeface;
		}

		this.artLoader = new ThumbnailLoader(con, defaultArtDrawable);

		setOverflowListener(overflowListener);
	}
		
	@Override
	public final int getCount() {
		return ((songs == null) ? 0 : songs.size());
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	/**
	 * Finds the Track at the specified position in the songs list.
	 * @param position - index into list
	 * @return a Track object or null if position is past the end of the list.
	 */
	public final Track getSong(final int position) {
		return (position < this.songs.size() ? ((Track) this.songs.get(position)) : null);
	}
	
	public void onSongsChanged() {
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so a row's id changes when songs before it are removed or
		// inserted.
		return position;
	}

	public final List getSongs() {
		// Returns the adapter's own list, not a copy; changes made through it are not announced
		// with notifyDataSetChanged.
		return this.songs;
	}

	public final void setSongs(final List songs) {
		this.songs = (songs == null) ? new ArrayList(0) : songs;

		notifyDataSetChanged();
	}

	/**
	 * Get a View that describes the item at the specified position in the data
	 * set.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retView = convertView;

		// Position 0 is always a new view from createRow and never uses convertView or a holder.
		if(position == 0) {
			return createRow();
		}
		
		if (useButterLayout) {
			retView = getButterSongView(position, convertView);
		} else {
			SongHolder2 songHolder;

			// A recycled view with no holder tag is not reused; a new row is inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				retView = inflater.inflate(R.layout.listitem_song, null);

				if (showOverflow) {
					// Rows get a fixed 60dp height when the overflow control is shown.
					retView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(60, context)));
				}

				songHolder = new SongHolder2();

				songHolder.title = (TextView) retView.findViewById(R.id.tv_singlesong_title);
				songHolder.artist = (TextView) retView.findViewById(R.id.tv_singlesong_artist);
				if (!useButterLayout) {
					songHolder.duration = (TextView) retView.findViewById(R.id.tv_singlesong_duration);
					songHolder.duration.setVisibility(View.VISIBLE);
					songHolder.duration.setTypeface(titleTypeface);
				}
				songHolder.artView = (ImageView) retView.findViewById(R.id.img_songlist_art);

				// The title line takes artistTypeface and the artist line takes titleTypeface, so
				// on dense screens only the artist and duration text are light.
				songHolder.title.setTypeface(artistTypeface);
				songHolder.artist.setTypeface(titleTypeface);

				retView.setTag(songHolder);
			} else {
				songHolder = (SongHolder2) retView.getTag();
			}

			Track track = (Track) this.songs.get(position);
			if (track != null) {
				int currentId = PlaybackController.getInstance().currentTrackId;
				// Styling changes only on transitions recorded in the holder's playing flag. With
				// currentTrackId 42, a non-playing holder bound to track 42 turns bold and white
				// and sets playing. When that holder is later bound to track 7, it returns to its
				// normal faces with gray 0x707070 artist and duration text.
				if (track.id == currentId && !songHolder.playing) {
					// Highlight
					songHolder.title.setTypeface(highlightTypeface);
					songHolder.artist.setTypeface(highlightTypeface);
					if (!useButterLayout) {
						songHolder.duration.setTypeface(highlightTypeface);
						songHolder.duration.setTextColor(Color.WHITE);
					}
					songHolder.artist.setTextColor(Color.WHITE);
					songHolder.playing = true;
				} else if (track.id != currentId && songHolder.playing) {
					// De-Highlight
					songHolder.title.setTypeface(artistTypeface);
					songHolder.artist.setTypeface(titleTypeface);
					if (!useButterLayout) {
						songHolder.duration.setTypeface(titleTypeface);
						songHolder.duration.setTextColor(Color.rgb(0x70, 0x70, 0x70));
					}
					songHolder.artist.setTextColor(Color.rgb(0x70, 0x70, 0x70));
					songHolder.playing = false;
				}

				songHolder.title.setText(track.title);
				songHolder.artist.setText(track.artist);
				if (!useButterLayout) {
					songHolder.duration.setText(formatDuration(track.duration));
				}

				if (position == 0) {
					if(songHolder.artLoader != null) {
						songHolder.artLoader.cancelled = true;
					}
					songHolder.artView.setImageDrawable(artDrawable);
					if (!useButterLayout) {
						songHolder.duration.setText("");
					}
					songHolder.artId = -1;
				} else {
					// A recycled row whose last album id equals this track's album keeps its image
					// and starts no load; otherwise the old load is flagged cancelled before a new
					// one is stored.
					if (songHolder.artId != track.albumId) {
						if(songHolder.artLoader != null) {
							songHolder.artLoader.cancelled = true;
						}
						songHolder.artLoader = artLoader.load(songHolder.artView, track.albumId);
						songHolder.artId = track.albumId;
					}
				}
			}
		}
		return retView;
	}

	/**
	 * Row for the butter layout, where title and artist share one SongTextView.
	 */
	public View getButterSongView(int position, View convertView) {
		View retView = convertView;
		ButterSongHolder songHolder;
		if (convertView == null || convertView.getTag() == null) {
			retView = inflater.inflate(R.layout.listitem_song_butter, null);
			songHolder = new ButterSongHolder();
			songHolder.title = (SongTextView) retView.findViewById(R.id.tv_singlesong_title);
			songHolder.artView = (ImageView) retView.findViewById(R.id.img_songlist_art); 
			songHolder.title.setTypefaces(artistTypeface, titleTypeface);
			// Normal colors are 0xFFdfdfdf for the title part and 0xFF707070 for the artist part;
			// the playing row shows both in white.
			songHolder.title.setColors(0xFFdfdfdf, 0xFF707070);
			retView.setTag(songHolder);
		} else {
			songHolder = (ButterSongHolder) retView.getTag();
		}
		Track track = (Track) this.songs.get(position);
		if (track != null) {
			int currentId = PlaybackController.getInstance().currentTrackId;
			if (track.id == currentId && !songHolder.playing) {
				songHolder.title.setTypefaces(highlightTypeface, highlightTypeface);
				songHolder.title.setColors(0xFFFFFFFF, 0xFFFFFFFF);
				songHolder.playing = true;
			} else if (track.id != currentId && songHolder.playing) {
				songHolder.title.setTypefaces(artistTypeface, titleTypeface);
				songHolder.title.setColors(0xFFdfdfdf, 0xFF707070);
				songHolder.playing = false;
			}
			songHolder.title.setTexts(track.title, track.artist);
			if (position == 0) {
				if(songHolder.artLoader != null) {
					songHolder.artLoader.cancelled = true;
				}
				songHolder.artView.setImageDrawable(artDrawable);
				songHolder.artId = -1;
			} else {
				// The same album check as in the standard row avoids reloading art when the
				// recycled holder already shows this album.
				if (songHolder.artId != track.albumId) {
					if(songHolder.artLoader != null) {
						songHolder.artLoader.cancelled = true;
					}
					songHolder.artLoader = artLoader.load(songHolder.artView, track.albumId);
					songHolder.artId = track.albumId;
				}
			}
		}
		return retView;
	}
	
	@Override
	protected final String formatDuration(int duration) {
		// Converts milliseconds to m:ss, with minutes never wrapped into hours: 125000 gives 2
		// minutes 5 seconds, printed "2:05", and 3725000 gives "62:05".
		if (duration == 0) {
			return "0:00";
		}
		int secs = (duration / 1000) % 60;
		int mins = (duration / 1000) / 60;

		final StringBuilder s = new StringBuilder();
		s.append(mins).append(':');
		if (secs < 10) {
			s.append(0);
		}
		s.append(secs);
		return s.toString();
	}

	/**
	 * Removes a song from the adapter.
	 * 
	 * @param position index of the song to remove
	 * @return true if removed, otherwise false.
	 */
	public final boolean removeSong(int position) {
		boolean removed = false;
		// An invalid position or an empty or null list returns false without notifying.
		if (this.songs == null || this.songs.isEmpty() || position < 0
				|| position >= ((this.songs != null) ? (this.songs.size()) : 0)) {
			return false;
		}

		Object obj = null;
		try {
			// The finally block notifies even if remove throws, and the exception still
			// propagates; a removed null element is reported as not removed.
			obj = this.songs.remove(position);

		} finally {
			if (obj != null) {
				removed = true;
			}
			notifyDataSetChanged();
		}
		return removed;
	}

	public final void insertSong(final Track track, int position) {
		try {
			// Any exception from add, such as a bad index or a list that cannot grow, is
			// swallowed, and no change is announced.
			this.songs.add(position, track);
			notifyDataSetChanged();
		} catch (Exception e) {
			return;
		}
	}

	public final boolean moveSong(final Track track, final int position) {
		boolean moved = false;

		try {
			// Remove track
			if (this.songs != null && position >= 0 && position < this.songs.size() && this.songs.remove(track)) {
				songs.add(position, track);
				notifyDataSetChanged();
				moved = true;
			}
		} catch (Exception e) {
			// Ignore.
		}

		return moved;
	}
}
