/*
 * Shows one album as a list whose row 0 is a header with the album title and large art, row 1 is a
 * shuffle entry built from Track.SHUFFLE_TRACK, and every later row is a numbered track.
 * Construction immediately starts a SongListLoadTask for this adapter. Both startLoadingArt and
 * onSongsChanged cancel any running task first, so loadTask only ever refers to the latest one.
 * The header reads albumArtBitmap or albumArtDrawable, which are package-visible so other code can
 * fill them before the list redraws. Track rows use either the single-view butter layout or
 * separate title, artist and duration views, and both restyle a row only when its playing state
 * flips.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;

/** Adapter showing the songs of a specific Album below a header row.
 */
public final class AlbumDetailsAdapter extends SongListAdapter {
	
	/**
	 * The running SongListLoadTask, kept so a later start or song change can cancel it.
	 * cancel(false) does not interrupt a task that is already running; it only marks the task
	 * cancelled.
	 */
	private AsyncTask loadTask;
	ProgressBar progressBar;
	Album album;
	ListView listView;
	
	/**
	 * Set after the header art's start animation has played once, so rebinding the header does not
	 * replay it for the life of this adapter.
	 */
	private boolean artAnimated = false;
	/** Light face for the second line of each row. */
	private final Typeface secondaryTypeface;
	
	public AlbumDetailsAdapter(Activity context, Album album, ProgressBar progressBar, 
			ListView listView, OverflowClickListener overflowListener) {
		super(context, null, overflowListener);
		this.album = album;
		this.progressBar = progressBar;
		this.listView = listView;
		this.secondaryTypeface = TypefaceManager.getLightTypeface(context);
		// Loading begins as soon as the adapter exists, so callers need no separate start call.
		this.startLoadingArt();
	}
	
	public final void startLoadingArt() {
		if (loadTask != null)
			loadTask.cancel(false);
		
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so on
		// Ice Cream Sandwich and later the task is sent to the app's own thread pool instead;
		// older releases use plain execute().
		if (AppUtils.hasIceCreamSandwich) {
			loadTask = new SongListLoadTask(this).executeOnExecutor(AppUtils.threadPool, null);
		} else {
			loadTask = new SongListLoadTask(this).execute((Void[]) null);
		}
	}
	
	@Override
	public final void onSongsChanged() {
		if (loadTask != null)
			loadTask.cancel(false);
		
		// The progress bar reference is cleared before the superclass handles the change, so
		// anything reading this field afterwards sees null.
		progressBar = null;
		super.onSongsChanged();
	}
	
	/**
	 * Header art filled from outside this file. getView prefers the bitmap and animates it the
	 * first time it appears, and falls back to the drawable without animation.
	 */
	Bitmap albumArtBitmap;
	Drawable albumArtDrawable;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Header row: always inflated fresh and tagged null. The track branch re-inflates any view
		// whose tag is null, so a recycled header or shuffle row is never mistaken for a track
		// row.
		if (position == 0) {
			// Without an inflater, the passed view is returned as is, which may be null.
			if (inflater == null) 
				return convertView;
			
			convertView = inflater.inflate(R.layout.listitem_albumheader, null);
			convertView.setTag(null);
			final TextView albumTitle = (TextView) convertView.findViewById(R.id.tv_albumlistitemdetails_title);
			albumTitle.setTypeface(titleTypeface);
			albumTitle.setText(album.title);
			
			View art = convertView.findViewById(R.id.img_album_more);
			// The more button gets a click handler only when the layout contains it and an
			// overflow listener was passed to the constructor.
			if (art != null && overflowListener != null)
				art.setOnClickListener(new com.ixvivio.bpcommon.adapter.OverflowClickListener(this));

			final ImageView albumBigArt = (ImageView) convertView.findViewById(R.id.img_albumlistitemdetails_bigalbumart);
			
			// Elevation of 8 dp converted to pixels; ViewCompat makes this a no-op on releases
			// without elevation.
			ViewCompat.setElevation(convertView, dpToPixels(8, context));
			
			if (albumArtBitmap != null) {
				albumBigArt.setImageBitmap(albumArtBitmap);
				if (!artAnimated) {
					albumBigArt.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fragment_start));
					artAnimated = true;
				}
			} else if (albumArtDrawable != null) {
					albumBigArt.setImageDrawable(albumArtDrawable);
			}		
		} else if (position == 1) {
			// Shuffle row: always a fresh view showing the row art from artDrawable and the fixed
			// shuffle title and artist. It is tagged null for the same reason as the header.
			convertView = inflater.inflate(R.layout.listitem_albumsong_image, null);
			final TextView title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
			final TextView artist = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
			
			ImageView async_art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			async_art.setImageDrawable(artDrawable);
			
			title.setTypeface(titleTypeface);
			artist.setTypeface(secondaryTypeface);
			
			title.setText(Track.SHUFFLE_TRACK.title);
			artist.setText(Track.SHUFFLE_TRACK.artist);
			
			artist.setTypeface(secondaryTypeface);
			convertView.setTag(null);
		} else {
			if (useButterLayout) {
				convertView = getButterSongView(position, convertView);
			} else {
				// Track row with separate text views. A recycled view is reused only when it
				// carries a non-null tag, which this branch always sets to a SongDetailHolder.
				SongDetailHolder holder;
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.listitem_albumsong, null);
					holder = new SongDetailHolder();
					holder.title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
					holder.artist = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);

					if (!useButterLayout) {
						holder.duration = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
						holder.duration.setVisibility(View.VISIBLE);	
						holder.duration.setTypeface(secondaryTypeface);
					}

					holder.title.setTypeface(titleTypeface);
					holder.artist.setTypeface(secondaryTypeface);
					convertView.setTag(holder);
				} else
					holder = (SongDetailHolder) convertView.getTag();

				if (songs != null) {
					Track track = (Track) songs.get(position);
					if (track != null) {
						// songs is indexed by raw list position, so the track at position 2 is
						// labelled "1. ", the one at position 3 "2. ", and so on.
						holder.title.setText((position - 1) + ". " + track.title);
						int currentTrackId = PlaybackController.getInstance().currentTrackId;
						// holder.playing records the style already applied. Typefaces and colors
						// are changed only when the row switches between the current track and any
						// other, which also covers a recycled view moving to a different track.
						if (track.id == currentTrackId && !holder.playing) {
							holder.title.setTypeface(highlightTypeface);
							holder.artist.setTypeface(highlightTypeface);
							if (!useButterLayout) {
								holder.duration.setTypeface(highlightTypeface);
							}
							holder.artist.setTextColor(Color.WHITE);
							holder.playing = true;
						} else if (track.id != currentTrackId && holder.playing) {
							holder.title.setTypeface(titleTypeface);
							holder.artist.setTypeface(secondaryTypeface);
							if (!useButterLayout) {
								holder.duration.setTypeface(secondaryTypeface);
							}
							holder.artist.setTextColor(0xFF707070);
							holder.playing = false;
						}
						holder.artist.setText(track.artist);

						if (position == 1) {
							if (!useButterLayout) {
								holder.duration.setText("");
							}
						} else {
							if (!useButterLayout) {
								holder.duration.setText(formatDuration(track.duration));
							}						
						}
					}
				}
			}
		}
		
		return convertView;
	}
	
	@Override
	public final View getButterSongView(int position, View convertView) {
		ButterTitleHolder holder;
		// Like the plain track row, a view with a null tag (header or shuffle) is replaced by a
		// freshly inflated one.
		if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.listitem_albumsong_butter, null);
				holder = new ButterTitleHolder();

				holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.title.setTypefaces(titleTypeface, secondaryTypeface);
				holder.title.setTextSizes(15, 12);

				convertView.setTag(holder);
			
		} else
			holder = (ButterTitleHolder) convertView.getTag();

		if (songs != null) {
			Track track = (Track) songs.get(position);
			if (track != null) {
				if (position > 1) {
					int currentTrackId = PlaybackController.getInstance().currentTrackId;
					if (track.id == currentTrackId && !holder.playing) {
						holder.title.setTypefaces(highlightTypeface, highlightTypeface);
						holder.title.setColors(Color.WHITE, Color.WHITE);
						holder.playing = true;
					} else if (track.id != currentTrackId && holder.playing) {
						holder.title.setTypefaces(titleTypeface, secondaryTypeface);
						holder.title.setColors(Color.WHITE, 0xFF707070);
						holder.playing = false;
					}
					holder.title.setTexts((position - 1) + ". " + track.title, track.artist);
				} else {
					if (holder.playing) {
						holder.title.setTypefaces(titleTypeface, secondaryTypeface);
						holder.title.setColors(Color.WHITE, 0xFF707070);
						holder.playing = false;
					}
					holder.title.setTexts(track.title, track.artist);
				}
			}
		}

		return convertView;
}

}
