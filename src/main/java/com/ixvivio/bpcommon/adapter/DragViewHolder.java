/*
 * Caches the views of one non-butter DraggableSongAdapter row, its pending art request and whether
 * highlight styling is currently applied.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.ImageLoadTask;

/** ViewHolder used in DraggableSongAdapter */
final class DragViewHolder {
	TextView titleView;
	TextView artistView;
	TextView durationView;
	ImageView artView;
	boolean selected;
	ImageLoadTask artRequest;
	ImageView dragView;
}
