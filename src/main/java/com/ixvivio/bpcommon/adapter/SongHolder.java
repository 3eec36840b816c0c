package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.ImageLoadTask;

/**
 * View holder for song rows with separate views; duration is null in compact rows.
 */
final class SongHolder {
	
	/** ImageLoadTask for the art */
	ImageLoadTask artTask;
	
	/** Textview showing the artist*/
	TextView artist,
	
	/** Textview showing the title*/
	title,
	
	/** Textview showing the duration*/
	duration;
	
	/** The View holding the art */
	ImageView art;
	
	/** Is row selected right now*/
	boolean selected;

}
