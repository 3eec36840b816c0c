/*
 * Shows a draggable track list whose first row is the shuffle row built by createRow, while each
 * other row is a track with a drag handle, title, artist, art and, in the regular layout, a
 * duration. getView picks between the regular row and getButterSongView according to
 * useButterLayout. Both paths reuse recycled rows through a tagged view holder and restyle the row
 * of the current track with highlightTypeface. Both then start an art load by album id after
 * cancelling the row's previous request. release empties the track list and drops the drag handle.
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
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

public final class DraggableSongAdapter extends SongListAdapter {
	private BitmapWrapperDrawable dragHandle;
	/**
	 * Fixed row height in pixels from 60 dp through dpToPixels; for example densityDpi 320 gives
	 * scale 2 and so 120 px, applied as the layout height of both row kinds.
	 */
	private int rowHeight;
	public DraggableSongAdapter(Activity context,  List songs ) {
		this(context, songs, (byte)0);
	}
	
	
	private DraggableSongAdapter(Activity context, List songs , byte b) {
		super(context, songs, null);
		
		this.dragHandle = DefaultImages.getDragImage(context);
		this.rowHeight = dpToPixels(60, context); 
	}
	
	/** Lets go of the tracks and the drag handle once the owning screen is destroyed. */
	public final void release() {
		// Rows inflated after this get no drag-handle drawable, because dragHandle is null.
		songs = new ArrayList(0);
		dragHandle = null;
	}

	/* Let song row be indented */
	@Override
	protected final boolean isIndented() {
		// Makes createRow left-pad the shuffle row by 36 dp.
		return true;
	}
	

	/* Returns a view for the position; the first row is the shuffle row */
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		TextView titleView , artistView , durationView = null;
		ImageView artView , dragView ;
		DragViewHolder holder;
		// Position 0 is the shuffle row, built fresh on each call; createRow sets no tag, so this
		// view fails the tag check below and is never reused as a track row.
		if (position == 0) {
			view = createRow();
			return view;
		}
		
		// The butter layout has its own holder type and no duration column, so it is bound by a
		// separate method.
		if (useButterLayout) {
			return getButterSongView(position, view);
		}
		
		// A new row is inflated when there is nothing to recycle or when the recycled view carries
		// no holder.
		if(view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.listitem_song_drag_left, null);
			
			holder = new DragViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.tv_singlesong_title);
			holder.artistView = (TextView) view.findViewById(R.id.tv_singlesong_artist);
			// -1 is MATCH_PARENT for the width; the height is the fixed rowHeight.
			view.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight));
			
			if (!useButterLayout) {
				holder.durationView = (TextView) view.findViewById(R.id.tv_singlesong_duration);
			} else {
				view.findViewById(R.id.tv_singlesong_duration).setVisibility(View.GONE);
			}
			
			holder.artView = (ImageView) view.findViewById(R.id.img_songlist_art);

			holder.titleView.setTypeface(artistTypeface);
			
			holder.dragView = (ImageView) view.findViewById(R.id.drag);
			// The drag handle drawable is set once, when the row is inflated, and survives
			// recycling.
			holder.dragView.setImageDrawable(dragHandle);
			
			holder.artistView.setTypeface(titleTypeface);
			if (!useButterLayout) {
				holder.durationView.setTypeface(titleTypeface);
			}
			view.setTag(holder);
		} else {
			holder = (DragViewHolder) view.getTag();
		}
		
		// The position is used unchanged as the list index, so index 0 is never bound here because
		// position 0 has already returned the shuffle row.
		Track song = (Track) songs.get(position);
		if (song != null) {
			titleView = holder.titleView;
			artistView = holder.artistView;
			artView = holder.artView;
			dragView = holder.dragView;
			if (!useButterLayout) {
				durationView = holder.durationView;
			}

			
			// Highlight styling is applied or removed only when the row's state changes, as
			// tracked by holder.selected. A recycled row keeps whatever styling its last track
			// left, so both transitions are needed. For example, a highlighted row recycled for
			// another track has selected true, so the else branch restores the normal typefaces
			// and colors.
			if (song.id == PlaybackController.getInstance().currentTrackId && !holder.selected) {
				titleView.setTypeface(highlightTypeface);
				artistView.setTypeface(highlightTypeface);
				if (!useButterLayout) {
					durationView.setTypeface(highlightTypeface);
					durationView.setTextColor(Color.WHITE);
				}
				artistView.setTextColor(Color.WHITE);
				holder.selected = true;
			} else if(song.id != PlaybackController.getInstance().currentTrackId && holder.selected){ //Remove highlight styling
				titleView.setTypeface(artistTypeface);
				artistView.setTypeface(titleTypeface);
				if (!useButterLayout) {
					durationView.setTypeface(titleTypeface);
					// Same unhighlighted text color that the butter row restores.
					durationView.setTextColor(-9408400);
				}
				artistView.setTextColor(-9408400);
				holder.selected = false;
			}
			
			titleView.setText(song.title);
			artistView.setText(song.artist);
			
			if (position == 0) { // Item is shuffle-button
				artView.setImageDrawable(artDrawable);
				if (!useButterLayout) {
					durationView.setText("");
				}
				if (dragView.getVisibility() != View.INVISIBLE) {
					dragView.setVisibility(View.INVISIBLE);
				}
			} else { // Item is part of list in adapter
				if (dragView.getVisibility() != View.VISIBLE) {
					dragView.setVisibility(View.VISIBLE);
				}
				
				if (!useButterLayout) {
					durationView.setText(formatDuration(song.duration));
				}
				
				/* Load and set art */
				int artId = song.albumId;
				// Marks the earlier request cancelled before starting a new one, so a recycled row
				// does not end up showing art for the track it showed before.
				if (holder.artRequest != null) {
					holder.artRequest.cancelled = true;
				}
				
				// The returned task is kept on the holder so the next bind of this row can cancel
				// it.
				holder.artRequest = artLoader.load(holder.artView, artId);
				
			}
		}
		return view;
	}

	/**
	 * Binds a butter-layout row, where one SongTextView carries both title and artist and there is
	 * no duration. Highlighting follows the same selected-state transitions as getView.
	 */
	@Override
	public final View getButterSongView(int position, View convertView) {
		ImageView artView, dragView;
		ButterViewHolder viewHolder;
		// As in getView, a view without a tag, such as the shuffle row, is never recycled here.
		if (convertView == null || convertView.getTag() == null) { // Create new View
			
			convertView = inflater.inflate(R.layout.listitem_song_drag_left_butter, null);
			
			viewHolder = new ButterViewHolder();
			
			viewHolder.titleView = (SongTextView)convertView.findViewById(R.id.tv_singlesong_title);
			
			convertView.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight));
				
			viewHolder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			
			viewHolder.dragView = (ImageView) convertView.findViewById(R.id.drag);
			viewHolder.dragView.setImageDrawable(dragHandle);
			viewHolder.titleView.setTypefaces(artistTypeface, titleTypeface);
			
			convertView.setTag(viewHolder);
		} else { // Use old View
			viewHolder = (ButterViewHolder) convertView.getTag();
		}
				
			Track song = (Track) songs.get(position);
			if (song != null) {
			artView = viewHolder.artView;
			dragView = viewHolder.dragView;
				
				// The current track gets highlightTypeface and white for both text parts.
				if (song.id == PlaybackController.getInstance().currentTrackId && !viewHolder.selected) { /* Selected song is being bound */
					viewHolder.titleView.setTypefaces(highlightTypeface, highlightTypeface);
					viewHolder.titleView.setColors(Color.WHITE, Color.WHITE);
					viewHolder.selected = true;
				} else if(song.id != PlaybackController.getInstance().currentTrackId && viewHolder.selected){ 
					//Remove selected-item-styling
					viewHolder.titleView.setTypefaces(artistTypeface, titleTypeface);
					// The normal typefaces and colors are restored only when the row was
					// highlighted before.
					viewHolder.titleView.setColors(Color.WHITE, -9408400);
					viewHolder.selected = false;
				}
				viewHolder.titleView.setTexts(song.title, song.artist);
				
				if (position == 0) { // Item is shuffle-button
					artView.setImageDrawable(artDrawable);
					if (dragView.getVisibility() != View.INVISIBLE) {
						dragView.setVisibility(View.INVISIBLE);
					}
				} else { // Item is part of list in adapter
					if (dragView.getVisibility() != View.VISIBLE) {
						dragView.setVisibility(View.VISIBLE);
					}
					
					/* Load and set art for position */
					int artId = song.albumId;
					
					if (viewHolder.artRequest != null) {
						viewHolder.artRequest.cancelled = true;
					}
					// Any earlier request for this row was cancelled just above, so only this load
					// should set the art.
					viewHolder.artRequest = artLoader.load(viewHolder.artView, artId);
					
				}
			}
		
		return convertView;
	}
}
