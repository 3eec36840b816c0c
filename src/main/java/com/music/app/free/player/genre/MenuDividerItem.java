/*
 * Section header row of the sliding menu, carrying only a title; its media type 4 makes
 * SlidingMenuFragment ignore both taps and long presses on it.
 */
package com.music.app.free.player.genre;

import com.ixvivio.bpcommon.media.MediaItem;
import com.music.app.free.player.R;

public final class MenuDividerItem extends MediaItem {
	
	@Override
	public final String getTypeName() {
		return "MenuDivider";
	}

	@Override
	public final int getMediaType() {
		return 4;
	}

	@Override
	public final String getMimeType() {
		return "MenuItem";
	}

	@Override
	public final int getTitleResId(){
		return R.string.Track;
	}
	
	public MenuDividerItem(final String title){
		this.title = title;
	}
	
}
