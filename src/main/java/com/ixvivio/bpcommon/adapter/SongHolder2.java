/*
 * Standard song row state: text views, art view, running load, playing flag and the album id of
 * the art shown.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.ImageLoadTask;

final class SongHolder2 {
	boolean playing;
	TextView title;
	TextView artist;
	TextView duration;
	ImageView artView;
	ImageLoadTask artLoader;
	int artId;
}
