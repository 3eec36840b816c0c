/*
 * Per-row view cache stored as the row's tag; SearchAdapter cancels both pending art loads when
 * the row is reused.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

final class ViewHolder {

	SongTextView titleView;
	ImageView artView;
	com.ixvivio.bpcommon.util.ImageLoadTask artRequest; // holds a ref for cancelling
	ImageLoadTask artTarget;

}
