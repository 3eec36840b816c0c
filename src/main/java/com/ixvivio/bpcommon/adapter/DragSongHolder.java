package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

/** View Holder class for views in a List showing draggable items */
final class DragSongHolder {
	/** Textview showing the title*/
	SongTextView title;
	
	/** The ImageView holding the art */
	ImageView art;
	
	/** The ImageView showing the draghandle*/
	ImageView dragHandle;

	/** Is row selected right now*/
	boolean selected;

	/** ImageLoadTask for the art */
	ImageLoadTask artTask;

	/** Id of the album in the art */
	int artKey;
}
