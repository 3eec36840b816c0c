/*
 * Animates the target view to full size on both axes over 270 ms, using the fragment's shared
 * decelerating interpolator, from whatever scale it currently has.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;

final class ScaleUpRunnable implements Runnable
{
	final NowPlayingFragment owner;
	final View target;
	ScaleUpRunnable(NowPlayingFragment fragment, View target) {
		this.owner = fragment;
		this.target = target;
	}
	
	@Override
	public final void run() 
	{
		target.animate().scaleX(1f).scaleY(1f).setInterpolator(NowPlayingFragment.strongDecelerateInterpolator).setDuration(270).start();
	}
}
