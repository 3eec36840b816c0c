/*
 * Standard top-list row state: text and rank views, art view, its running load and playing flag.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.ImageLoadTask;

final class TopSongHolder {
	boolean playing;
	TextView title;
	TextView artist;
	TextView duration;
	TextView position;
	ImageView artView;
	ImageLoadTask artLoader;
}
