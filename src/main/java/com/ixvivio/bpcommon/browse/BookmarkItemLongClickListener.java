/*
 * Long-press handler for bookmark search results that never consumes the event, so those rows have
 * no long-press action.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.widget.AdapterView;

final class BookmarkItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	final BookmarkFragment fragment;
	
	BookmarkItemLongClickListener (BookmarkFragment frag) {
		this.fragment = frag;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		
		return false;
	}
}
