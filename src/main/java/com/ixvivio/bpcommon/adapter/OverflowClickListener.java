/*
 * Forwards clicks to the view-level OverflowClickListener obtained from the adapter's
 * overflowListener reference, which is read on each click; nothing happens when that reference, or
 * the listener it returns, is null.
 */
package com.ixvivio.bpcommon.adapter;

import android.view.View;

final class OverflowClickListener implements View.OnClickListener {
	final AlbumDetailsAdapter adapter;
	
	OverflowClickListener(AlbumDetailsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
		if (adapter.overflowListener != null) {
			com.ixvivio.bpcommon.view.OverflowClickListener listener = (com.ixvivio.bpcommon.view.OverflowClickListener) adapter.overflowListener.get();
			if (listener != null) {
				listener.onOverflowClick(v);
			}
		}
	}
}
