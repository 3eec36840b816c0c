/*
 * Tappable sliding-menu entry with a title and an id; media type 5 sends taps to
 * SlidingMenuFragment's id dispatch, where for example 29 opens the sleep timer.
 */
package com.music.app.free.player.genre;

import com.ixvivio.bpcommon.media.MediaItem;
import com.music.app.free.player.R;

public final class MenuEntryItem extends MediaItem {

	@Override
	public final String getTypeName() {
		return "MenuItem";
	}

	@Override
	public final int getMediaType() {
		return 5;
	}

	@Override
	public final String getMimeType() {
		return "MenuItem";
	}
	
	@Override
	public final int getTitleResId(){
		return R.string.Track;
	}
	
	public MenuEntryItem(final String title, final int id){
		this.title = title;
		this.id = id;
	}
	
}
