/*
 * Views of one butter top-list row: combined title text, rank label, art, its running load and
 * playing flag.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

final class ButterTopHolder {
	boolean playing;
	SongTextView title;
	TextView position;
	ImageView artView;
	ImageLoadTask artLoader;
}
