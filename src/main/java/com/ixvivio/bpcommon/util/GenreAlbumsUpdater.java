/*
 * Runs on a view's handler to hand a finished list of album drawables to a GenreDrawableView and
 * fade the view in. A null view makes the run do nothing.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.view.animation.AlphaAnimation;

import com.ixvivio.bpcommon.view.GenreDrawableView;

import java.util.List;

public final class GenreAlbumsUpdater implements Runnable {
	private GenreDrawableView view;
	private List albums;

	public GenreAlbumsUpdater(List albums, GenreDrawableView view) {
		this.albums = albums;
		this.view = view;
	}

	@SuppressLint("NewApi")
	@Override
	public final void run() {
		if (view != null) {
			view.setAlbums(albums);
			// With hasJellyBean, a 300 ms layer-backed alpha animation runs to full opacity;
			// otherwise a 170 ms AlphaAnimation runs from 0.25.
			if (AppUtils.hasJellyBean) {
				view.animate().alpha(1f).setDuration(300)
						.setInterpolator(GenreImageLoader.FADE_INTERPOLATOR).withLayer().start();
			} else {
				AlphaAnimation animation = new AlphaAnimation(0.25f, 1f);
				animation.setDuration(170);
				view.startAnimation(animation);
			}
		}
	}
}
