/*
 * Runs on the view's handler to install a decoded bitmap on its page, refit the page bounds and
 * redraw, unless BitmapLoader.cancel flagged it first.
 */
package com.ixvivio.bpcommon.view;

import android.graphics.Bitmap;

final class BitmapApplier implements Runnable {
	final CoverFlipView view;
	private Bitmap bitmap;
	private CoverPage page;
	boolean cancelled;

	public BitmapApplier(CoverFlipView view, Bitmap bitmap, CoverPage page){
		this.view = view;
		cancelled = false;
		this.bitmap =bitmap;
		this.page = page;
	}

	@Override
	public final void run() {
		if (!cancelled){
			page.bitmap = bitmap;
			page.updateBounds(view.scaleType, view.getWidth(), view.getHeight());
			view.invalidate();
		}
	}

}
