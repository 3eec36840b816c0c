/*
 * Callback CoverFlipView fires as a drag crosses half height; song may be null.
 */
package com.ixvivio.bpcommon.view;

import com.ixvivio.bpcommon.media.Track;

public interface OnSongSelectedListener {
	public void onSongSelected(Track song);
}
