/*
 * End action of the hide animation: removes the bar from the layout and clears the field so a
 * later onActivityCreated can inflate a new one.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.RelativeLayout;

final class RemoveViewRunnable implements Runnable {
	final RelativeLayout layout;
	final MultiSelectFragment owner;
	
	RemoveViewRunnable (final MultiSelectFragment owner, final RelativeLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}
	
	@Override
	public void run() {
		layout.removeView(owner.multiSelectBar);
		owner.multiSelectBar = null;
	}
}
