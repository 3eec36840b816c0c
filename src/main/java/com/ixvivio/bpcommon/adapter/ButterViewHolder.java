package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

/**
 * ViewHolder for the butter rows of DraggableSongAdapter.
 */
final class ButterViewHolder {
	ImageLoadTask artRequest; // Task which loads an art onto artView
	ImageView artView; // View which displays Art
	SongTextView titleView; // TextView which displays title and artist 
	ImageView dragView; // View which displays dragging handle
	/**
	 * True while the row shows highlight styling.
	 */
	boolean selected;
}
