/*
 * Lists songs one per row with thumbnail art, drawing the track that PlaybackController reports as
 * current in bold white and tinting rows whose track is in selectedSongs. The duration-hidden
 * preference, read once in the constructor, fixes the layout for the adapter's life. Compact rows
 * use one SongTextView for title and artist; the others use separate title, artist and m:ss
 * duration views. songs starts as an empty list and is replaced from outside. Selection is tested
 * with contains, so it follows Track equality. Each bind cancels the row's previous art task and
 * starts a new one through the shared ThumbnailLoader.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An Adapter to display Songs in a list, one song per row */
public final class SimpleSongAdapter extends BaseAdapter {
	/**
	 * Public and replaced from outside. getCount tolerates null, but getSong and getView read it
	 * directly.
	 */
	public List<Track> songs;
	/**
	 * Translucent accent used as the selected background in compact rows; full rows use the fixed
	 * 0x66003377 instead.
	 */
	private final int selectedColor;
	
	/** List of selected songs. */
	public List<Track> selectedSongs;
	
	@Override
	public final Object getItem(int position) {
		return getSong(position);
	}

	/** The Activity showing the list. */
	private Activity activity;
	private LayoutInflater inflater;
	
	private Typeface normalTypeface, secondaryTypeface, highlightTypeface;
	
	private ThumbnailLoader artLoader;
	private BitmapWrapperDrawable artCache;
	
	private boolean compact, fixedRowHeight = false;
		
	public SimpleSongAdapter(Activity context) {
		selectedSongs = new ArrayList<Track>(0);
		selectedColor = ColorTheme.getTranslucentAccent(context);
		
		// With a null context the constructor stops after logging, leaving songs null (so getCount
		// reports 0) and the inflater, typefaces and loader unset.
		if (context == null) {
			Log.wtf("SimpleSongAdapter", "Context was null");
			return;
		}
		this.activity = context;
		inflater = LayoutInflater.from(context);
		
		normalTypeface = TypefaceManager.getRegularTypeface(activity);
		secondaryTypeface = TypefaceManager.getLightTypeface(activity);
		highlightTypeface = TypefaceManager.getBoldTypeface(activity);
		artCache = DefaultImages.getDefaultTrack(activity);
		// Read only here, so a change to the preference takes effect only in a new adapter.
		compact = UiPreferences.isDurationHidden(context);
		songs = Collections.emptyList();
		artLoader = new ThumbnailLoader(context, artCache);
	}


	@Override
	public final int getCount() {
		return songs != null ? songs.size() : 0;
	}

	public final Track getSong(int position) {
		Track song = null;
		if (position < songs.size()) {
			song = songs.get(position);
		}
		return song;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		if (compact) {
			SongButterHolder holder;
			// Views are recycled on a null check alone. This works because compact never changes,
			// so every view this adapter produces carries a holder of the same type.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_song_butter, null);
				if (fixedRowHeight) {				
					convertView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(60, activity)));
				}
				holder = new SongButterHolder();
				
				holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.art = ((ImageView) convertView.findViewById(R.id.img_songlist_art));
				holder.title.setTypefaces(normalTypeface, secondaryTypeface);
				
				convertView.setTag(holder);
			} else {
				holder = (SongButterHolder) convertView.getTag();
			}
			
			Track track = songs.get(position);
			if (track != null) {
				int currentTrackId = PlaybackController.getInstance().currentTrackId;
				// holder.selected here means the playing style is applied. Restyling happens only
				// on a change, so a recycled row that showed the playing track is reset when it
				// binds another.
				if (track.id == currentTrackId
						&& !holder.selected) {
					holder.title.setTypefaces(highlightTypeface, highlightTypeface);
					holder.title.setColors(Color.WHITE, Color.WHITE);
					holder.selected = true;
				} else if (track.id != currentTrackId
						&& holder.selected) {
					holder.title.setTypefaces(normalTypeface, secondaryTypeface);
					holder.title.setColors(Color.WHITE, 0xFF707070);
					holder.selected = false;
				}
				
				// The background is set on every bind, in either case, so a recycled row never
				// keeps another song's selection tint.
				if (selectedSongs != null && selectedSongs.contains(track))
					convertView.setBackgroundColor(selectedColor);
				else
					convertView.setBackgroundColor(Color.TRANSPARENT);
				
				holder.title.setTexts(track.title, track.artist);			

				// The view may now show a different album, so any earlier load for this row is
				// marked cancelled before a new one starts.
				if (holder.artTask != null)
					holder.artTask.cancelled = true;
				holder.artTask = artLoader.load(holder.art, track.albumId);
			}
		} else {
			SongHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_song, null);
				if (fixedRowHeight) {				
					convertView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(60, activity)));
				}
				holder = new SongHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.artist = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);

				if (!compact) {
					holder.duration = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
					holder.duration.setVisibility(View.VISIBLE);	
					holder.duration.setTypeface(secondaryTypeface);
				}
				
				holder.art = ((ImageView) convertView.findViewById(R.id.img_songlist_art));
				
				holder.title.setTypeface(normalTypeface);
				holder.artist.setTypeface(secondaryTypeface);
				
				convertView.setTag(holder);
			} else {
				holder = (SongHolder) convertView.getTag();
			}
			
			Track track = songs.get(position);
			if (track != null) {
				// Same playing-style toggle as the compact branch, extended to the duration view's
				// typeface and color.
				if (track.id == PlaybackController.getInstance().currentTrackId
						&& !holder.selected) {
					holder.title.setTypeface(highlightTypeface);
					holder.artist.setTypeface(highlightTypeface);
					if (!compact) {
						holder.duration.setTypeface(highlightTypeface);
						holder.duration.setTextColor(Color.WHITE);
					}
					holder.artist.setTextColor(Color.WHITE);
					holder.selected = true;
				} else if (track.id != PlaybackController.getInstance().currentTrackId && holder.selected) {
					holder.title.setTypeface(normalTypeface);
					holder.artist.setTypeface(secondaryTypeface);
					if (!compact) {
						holder.duration.setTypeface(secondaryTypeface);
						holder.duration.setTextColor(0xFF707070);
					}
					holder.artist.setTextColor(0xFF707070);
					holder.selected = false;
				}
				
				if (selectedSongs != null && selectedSongs.contains(track))
					convertView.setBackgroundColor(0x66003377);
				else
					convertView.setBackgroundColor(Color.TRANSPARENT);
				
				holder.title.setText(track.title);
				holder.artist.setText(track.artist);
				if (!compact) {
					// duration is in milliseconds, shown as m:ss
					int duration = track.duration;
					String durationText;
					// A zero duration is written directly as 0:00, the same text the general path
					// would produce.
					if (duration == 0) {
						durationText = "0:00";
					} else {
						// Example: 125000 ms is 125 s, giving seconds 5 and minutes 2, padded to
						// "2:05". Minutes are not split into hours, so 3725000 ms shows "62:05".
						int seconds = duration / 1000 % 60;
						int minutes = duration / 1000 / 60;
						StringBuilder builder = new StringBuilder();
						builder.append(minutes);
						builder.append(':');
						if (seconds < 10)
							builder.append(0);
						durationText = builder.append(seconds).toString();
					}
					holder.duration.setText(durationText);
				}


				if (holder.artTask != null)
					holder.artTask.cancelled = true;
				holder.artTask = artLoader.load(holder.art, track.albumId);
			}
		}
		
		return convertView;
	}

	/**
	 * Returns the selection list, not songs, first creating an empty one if it was set to null, so
	 * callers always get a list they can add to.
	 */
	public final List getSongs() {
		if (selectedSongs == null)
			selectedSongs = new ArrayList<Track>();
		return selectedSongs;		
	}	
}
