/*
 * Views and state of one butter song row: playing highlight flag, running art load and the album
 * id of the art shown.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

final class ButterSongHolder {
	boolean playing;
	SongTextView title;
	ImageView artView;
	ImageLoadTask artLoader;
	int artId;
}
