/*
 * Views and playing flag of one title-only butter song row.
 */
package com.ixvivio.bpcommon.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;

final class ButterTitleHolder {
	boolean playing;
	SongTextView title;
}
