package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.ImageLoadTask;

/** ViewHolder for SongArrayAdapter */
final class ArrayViewHolder {
	/**
	 * Cancelled in getView before a new load starts for the recycled row.
	 */
	ImageLoadTask artLoadTask; // Task which loads Art onto artView
	ImageView artView; // Art View
	SongTextView titleView; // Title and subtitle View
}
