/*
 * Forwards a click on the shuffle row's overflow view to the OverflowClickListener that its
 * AbstractSongAdapter holds weakly. The reference is read at click time, and the click is ignored
 * once it has been cleared or collected.
 */
package com.ixvivio.bpcommon.adapter;

import android.view.View;

import com.ixvivio.bpcommon.view.OverflowClickListener;

/** Click-Listener for the overflowViews in AbstractSongAdapter */
final class OverflowClickListener2 implements View.OnClickListener {
	final AbstractSongAdapter owner;

	OverflowClickListener2(AbstractSongAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		OverflowClickListener ocl = null;
		if(owner.overflowListener != null) {
			ocl = (OverflowClickListener)owner.overflowListener.get();
		}
		
		if (ocl != null) {
			ocl.onOverflowClick(view);
		}
	}
}
