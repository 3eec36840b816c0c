/*
 * Decodes the album art for one page on a worker thread and posts a BitmapApplier to the view's
 * handler, falling back to the placeholder bitmap when the album is listed as bad or decoding
 * yields nothing. cancel and the block that creates the applier share this object's lock, so
 * either the applier gets flagged or run returns before creating it.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;

final class BitmapLoader implements Runnable {
	final CoverFlipView view;

	private Track song; 
	private CoverPage page;
	private boolean cancelled;
	private BitmapApplier pendingApply;

	private BitmapFactory.Options options;
	private Bitmap reuseBitmap, decodedBitmap;

	public BitmapLoader(CoverFlipView view, Track song, CoverPage page){
		this.view = view;
		this.cancelled = false;
		this.song = song;
		this.page = page;
		this.options = new BitmapFactory.Options();
		if (AppUtils.hasKitKat)
			this.reuseBitmap = page.bitmap;
		// Clearing the page now makes CoverPage.draw skip it until the applier runs, and makes
		// updatePages treat it as not reusable.
		this.page.bitmap = null;
	}

	public final synchronized void cancel(){
		if (pendingApply != null){
			pendingApply.cancelled = true;
		}

		cancelled = true;
		options.mCancel = true;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run() {
		if (song == null || cancelled || view.getContext() == null){
			return;
		}

		final CoverFlipView view = this.view;

		try {
			if (!AlbumArt.badAlbumIds.get(song.albumId))
			{

				final BitmapFactory.Options options = this.options;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// The placeholder bitmap is shared by every page that fell back to it, so it is
				// never decoded into.
				if (AppUtils.hasKitKat && reuseBitmap != null && reuseBitmap != view.placeholderPage.bitmap){
					options.inBitmap = reuseBitmap;
					options.inMutable = true;
				}

				try {
					if (view.getContext() == null){
						return;
					}
					decodedBitmap = AlbumArt.loadAlbumArtWithOptions(view.getContext(), song.albumId, options);
				} catch (IllegalArgumentException e) {
					if (cancelled) {
						return;
					}
					// BitmapFactory throws IllegalArgumentException when inBitmap cannot hold the
					// result, so the retry decodes into a new bitmap.
					if (AppUtils.hasKitKat){
						options.inBitmap = null;
					}
					decodedBitmap = AlbumArt.loadAlbumArtWithOptions(view.getContext(), song.albumId, options);
				} catch (NullPointerException e) { 
					return;
				}
			} else decodedBitmap = null;

		} catch (Throwable e){ 
			AppUtils.logException(e);
		}
		synchronized (this) {
			if (view.getContext() == null || cancelled){
				return;
			}

			pendingApply = new BitmapApplier(view, decodedBitmap != null ? decodedBitmap : view.placeholderPage.bitmap, page);
		}

		final Handler handler = view.handler;
		if (handler != null){
			handler.post(pendingApply);
		}
		// Marks the loader spent, so running it again returns at the first check.
		cancelled = true;
	}
}
