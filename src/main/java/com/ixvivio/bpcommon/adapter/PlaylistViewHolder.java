package com.ixvivio.bpcommon.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

/**
 * Holds a playlist row's title and art views, stored as the row's tag.
 */
final class PlaylistViewHolder {
	SongTextView title;
	PlaylistDrawableView art;
}
