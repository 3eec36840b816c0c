package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

/** ViewHolder for SongListAdapter2 */
final class SongViewHolder {
	/**
	 * Latest art request for this row, kept so the next bind can cancel it.
	 */
	ImageLoadTask artRequest; // Art-Loading task
	SongTextView titleView; // Title and subtitle View
	ImageView artView; // Art View
}
