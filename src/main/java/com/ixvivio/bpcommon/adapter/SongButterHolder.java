package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

/** View Holder class for song rows showing title and artist in one SongTextView */
final class SongButterHolder {
	
	/** Is row selected right now*/
	boolean selected;
	
	/** Textview showing the title and artist*/
	SongTextView title;
	
	/** ImageLoadTask for the art */
	ImageLoadTask artTask;
	
	/** The View holding the art */
	ImageView art;

}
