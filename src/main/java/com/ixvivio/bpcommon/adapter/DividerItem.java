/*
 * Marker row that SearchAdapter renders, through media type 1057, as a "more" entry closing a
 * capped result section.
 */
package com.ixvivio.bpcommon.adapter;

import com.ixvivio.bpcommon.media.MediaItem;

public final class DividerItem extends MediaItem {
	
	/**
	 * Section code passed by the search tasks, e.g. 3 after albums and 2 after artists.
	 */
	public int type;
	
	public DividerItem(int type) {
		super();
		this.type = type;
	}

	@Override
	public final int getMediaType() {
		return 1057;
	}

	@Override
	public final String getMimeType() {
		return null;
	}

	@Override
	public final String getTypeName() {
		return "";
	}

	@Override
	public final int getTitleResId() {
		return 0;
	}
}
