/*
 * Shows a ranked song list in which each row carries its 1-based place, reusing SongListAdapter's
 * list, typefaces and thumbnail loader. getView picks the butter or standard top-list layout, each
 * with its own holder in the view tag. It applies the same playing-track highlight as the parent
 * using the holder's playing flag, then starts an art load for the track's album. Unlike the
 * parent, it has no special row at position 0 and keeps no album id, so art is requested on every
 * bind.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.R;

import java.util.List;

public final class TopSongListAdapter extends SongListAdapter {
	public TopSongListAdapter(Activity context, List songs) {
		super(context, songs);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		TopSongHolder holder;
		if (useButterLayout) {
			ButterTopHolder butterHolder;
			if (convertView == null) {
				retView = inflater.inflate(R.layout.listitem_song_butter_toplist, null);
				if (showOverflow) {
					// Rows get a fixed 60dp height when the overflow control is shown.
					retView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(60, context)));
				}
				butterHolder = new ButterTopHolder();
				butterHolder.title = (SongTextView) retView.findViewById(R.id.tv_singlesong_title);
				butterHolder.position = (TextView) retView.findViewById(R.id.tv_singlesong_position);
				butterHolder.artView = (ImageView) retView.findViewById(R.id.img_songlist_art); 
				// No colors are set at inflation, so a row keeps the SongTextView's own colors
				// until it is first highlighted.
				butterHolder.title.setTypefaces(artistTypeface, titleTypeface);
				butterHolder.position.setTypeface(artistTypeface);
				retView.setTag(butterHolder);
			} else {
				butterHolder = (ButterTopHolder) retView.getTag();
			}
			Track track = (Track) this.songs.get(position);
			if (track != null) {
				int currentId = PlaybackController.getInstance().currentTrackId;
				if (track.id == currentId && !butterHolder.playing) {
					// Highlight
					butterHolder.title.setTypefaces(highlightTypeface, highlightTypeface);
					butterHolder.title.setColors(Color.WHITE, Color.WHITE);
					butterHolder.playing = true;
				} else if (track.id != currentId && butterHolder.playing) {
					// De-Highlight
					butterHolder.title.setTypefaces(artistTypeface, titleTypeface);
					// De-highlight shows the title in white and the artist in gray 0x707070.
					butterHolder.title.setColors(Color.WHITE, Color.rgb(0x70, 0x70, 0x70));
					butterHolder.playing = false;
				}
				butterHolder.title.setTexts(track.title, track.artist);
				
				// Ranks are 1-based: the row at position 0 shows "1".
				butterHolder.position.setText(String.valueOf(position + 1));
				if(butterHolder.artLoader != null) {
					butterHolder.artLoader.cancelled = true;
				}
				// The previous load is flagged cancelled and a new one starts on every bind, even
				// for the same album.
				butterHolder.artLoader = artLoader.load(butterHolder.artView, track.albumId);
			}
		} else {
			if (convertView == null) {
				retView = inflater.inflate(R.layout.listitem_song_toplist, null);
				if (showOverflow) {
					retView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(60, context)));
				}
				holder = new TopSongHolder();
				holder.title = (TextView) retView.findViewById(R.id.tv_singlesong_title);
				holder.artist = (TextView) retView.findViewById(R.id.tv_singlesong_artist);
				holder.position = (TextView) retView.findViewById(R.id.tv_singlesong_position);
				if (!useButterLayout) {
					holder.duration = (TextView) retView.findViewById(R.id.tv_singlesong_duration);
				} else {
					retView.findViewById(R.id.tv_singlesong_duration).setVisibility(View.GONE);
				}
				holder.artView = (ImageView) retView.findViewById(R.id.img_songlist_art); 

				holder.title.setTypeface(artistTypeface);
				holder.position.setTypeface(artistTypeface);
				holder.artist.setTypeface(titleTypeface);
				if (!useButterLayout) {
					holder.duration.setTypeface(titleTypeface);
				}
				retView.setTag(holder);
			} else {
				holder = (TopSongHolder) retView.getTag();
			}

			Track track = (Track) this.songs.get(position);
			if (track != null) {
				int currentId = PlaybackController.getInstance().currentTrackId;
				// Highlight and de-highlight run only when the holder's playing flag changes, as
				// in the parent class.
				if (track.id == currentId && !holder.playing) {
					// Highlight
					holder.title.setTypeface(highlightTypeface);
					holder.artist.setTypeface(highlightTypeface);
					if (!useButterLayout) {
						holder.duration.setTypeface(highlightTypeface);
						holder.duration.setTextColor(Color.WHITE);
					}
					holder.artist.setTextColor(Color.WHITE);
					holder.playing = true;
				} else if (track.id != currentId && holder.playing) {
					// De-Highlight
					holder.title.setTypeface(artistTypeface);
					holder.artist.setTypeface(titleTypeface);
					if (!useButterLayout) {
						holder.duration.setTypeface(titleTypeface);
						holder.duration.setTextColor(Color.rgb(0x70, 0x70, 0x70));
					}
					holder.artist.setTextColor(Color.rgb(0x70, 0x70, 0x70));
					holder.playing = false;
				}

				holder.title.setText(track.title);
				holder.artist.setText(track.artist);
				holder.position.setText(String.valueOf(position + 1));

				if (!useButterLayout) {
					holder.duration.setText(formatDuration(track.duration));
				}

				if(holder.artLoader != null) {
					holder.artLoader.cancelled = true;
				}
				// As in the butter branch, art is reloaded on every bind.
				holder.artLoader = artLoader.load(holder.artView, track.albumId);
			}
		}
		return retView;
	}
}
