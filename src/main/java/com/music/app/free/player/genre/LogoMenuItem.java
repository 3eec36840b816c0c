/*
 * Marker item that MenuLoadTask appends as the menu's last row; its media type 6 makes
 * SlidingMenuFragment open AboutActivity when tapped.
 */
package com.music.app.free.player.genre;

import com.ixvivio.bpcommon.media.MediaItem;
import com.music.app.free.player.R;

public final class LogoMenuItem extends MediaItem {

	@Override
	public String getTypeName() {
		return "BlackPlayerLogo";
	}

	@Override
	public int getMediaType() {
		return 6;
	}

	@Override
	public String getMimeType() {
		return "BlackPlayerLogo";
	}

	@Override
	public int getTitleResId(){
		return R.string.Track;
	}
}
