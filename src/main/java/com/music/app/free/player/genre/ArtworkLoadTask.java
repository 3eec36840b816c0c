/*
 * Background task that loads the current track's album art for MusicControllerFragment and puts it
 * on the fragment's albumArt view. loadArtwork runs off the main thread and fills three fields.
 * artwork comes from the drawable cache and is shown early through publishProgress, bitmap comes
 * from decoding, and fallbackDrawable is set for albums marked bad. onPostExecute then uses
 * bitmap, else fallbackDrawable, else the default cover, in a way chosen by activityPending and
 * animateTrackChange. The fragment's static cachedBitmap and lastCoverId let a later run reuse the
 * decoded bitmap for the same album.
 */
package com.music.app.free.player.genre;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.BaseSlidingActivity;

import java.lang.ref.SoftReference;

final class ArtworkLoadTask extends AsyncTask {
	private RecyclableBitmapDrawable artwork;
	private Bitmap bitmap;
	private Drawable fallbackDrawable;
	final MusicControllerFragment owner;

	/**
	 * Parameters are ignored and the result is always null, because loadArtwork passes its results
	 * through fields.
	 */
	protected final Object doInBackground(Object[] aobj) {
		return loadArtwork();
	}

	protected final void onPostExecute(Object obj) {
		// A fragment without an activity, or a detached one, gets nothing applied and no
		// onArtworkLoaded call.
		if (owner.getActivity() == null)
			return;
		if (owner.isDetached())
			return;
		// There are three display paths. With activityPending the image is set directly. Without
		// animateTrackChange it goes through the fragment's helpers, or an animation when nothing
		// loaded. Otherwise only a decoded bitmap is applied.
		if (owner.activityPending) {
			if (bitmap != null) {
				owner.albumArt.setImageBitmap(bitmap);
			} else if (fallbackDrawable != null) {
				owner.albumArt.setImageDrawable(fallbackDrawable);
			} else {
				owner.ensureDefaultCover();
				owner.albumArt.setImageDrawable(owner.defaultCover);
			}
		} else if (!owner.animateTrackChange) {
			if (bitmap != null) {
				MusicControllerFragment.setAlbumArtBitmap(owner.getActivity(), owner.albumArt, bitmap);
			} else if (fallbackDrawable != null) {
				MusicControllerFragment.setAlbumArtDrawable(owner.getActivity(), owner.albumArt,
						fallbackDrawable);
			} else {
				// Nothing was loaded, so a hold animation with ArtworkAnimationListener runs
				// instead of setting a drawable here.
				Animation animation = AnimationUtils.loadAnimation(owner.getActivity(),
						R.anim.logo_hold_fast);
				animation.setAnimationListener(new ArtworkAnimationListener(this));
				owner.albumArt.startAnimation(animation);
			}
		} else if (bitmap != null && owner.albumArt != null) {
			owner.albumArt.setImageBitmap(bitmap);
		}
		if (owner.scrollOnTrackChange) {
			owner.ensureActivity();
		}
		MusicControllerFragment.onArtworkLoaded(owner);
	}

	protected final void onProgressUpdate(Object[] aobj) {
		if (owner.getActivity() == null)
			return;
		// Runs only after loadArtwork found a cached drawable and published progress, so that
		// image appears before decoding finishes.
		if (artwork != null) {
			MusicControllerFragment.setAlbumArtDrawableQuick(owner.getActivity(), owner.albumArt, artwork);
			MusicControllerFragment.onCachedArtworkShown(owner);
		}
	}

	@SuppressLint("NewApi")
	private Void loadArtwork() {

		if (owner.getActivity() == null) {
			return null;
		}

		final Track track = MediaUtils.getCurrentTrack(owner.getActivity());
		// Each run also refreshes the static tablet flag on BaseSlidingActivity.
		BaseSlidingActivity.tabletLayout = UiPreferences.isTablet(owner.getActivity());
		// A non-null coverFlipView ends the task here, so no artwork is loaded and the results stay
		// null.
		if (owner.coverFlipView != null) {
			return null;
		} else {
			try {
				// scrollAllowed chooses a touch listener, otherwise a click listener is attached.
				// A NullPointerException here is logged and loading continues.
				if (owner.scrollAllowed) {
					owner.albumArt.setOnTouchListener(owner);
				} else {
					owner.albumArt.setOnClickListener(owner);
				}
			} catch (NullPointerException e) {
				AppUtils.logException(e);
			}
		}

		if (track == null) {
			owner.ensureDefaultCover();
		} else {
			final int albumId = track.albumId;

			// The drawable cache is consulted only before Jelly Bean and only when no activity is
			// pending.
			if (!AppUtils.hasJellyBean && !owner.activityPending) {
				if (AlbumArt.drawableCache != null) {
					artwork = (RecyclableBitmapDrawable) AlbumArt.drawableCache.get(albumId);
					if (artwork != null)
						super.publishProgress(new Void[] { null });
				}
			}

			// Albums in badAlbumIds are never decoded. The default cover becomes fallbackDrawable
			// unless coverMissing is already set, in which case both results stay null.
			if (AlbumArt.badAlbumIds.get(albumId)) {
				if (!owner.coverMissing) {
					MusicControllerFragment.onArtworkMissing(owner);
					if (owner.defaultCover == null) {
						if (owner.getActivity() == null)
							return null;
						owner.ensureDefaultCover();
					}
					fallbackDrawable = owner.defaultCover;
				}
			} else {
				MusicControllerFragment.onArtworkAvailable(owner);
				// From KitKat on, a decode can reuse the cached bitmap's memory through inBitmap.
				if (AppUtils.hasKitKat) {
					// Reuse the cached bitmap only when it still holds this album's cover
					final Bitmap cached = MusicControllerFragment.cachedBitmap != null
							? MusicControllerFragment.cachedBitmap.get() : null;
					// Example: with lastCoverId 12, a track whose albumId is 12 and a live cached
					// bitmap, no decode happens and that bitmap is reused. An albumId of 15
					// decodes into the cached bitmap instead.
					if (cached == null || cached.isRecycled()
							|| albumId != MusicControllerFragment.lastCoverId) {
						// The SoftReference can be cleared by the collector, so it is read once
						// and that bitmap is checked for null and recycled.
						final BitmapFactory.Options op = new BitmapFactory.Options();
						op.inPreferredConfig = Bitmap.Config.RGB_565;
						if (cached != null && !cached.isRecycled())
							op.inBitmap = cached;
						// A mutable result can serve as the inBitmap target of a later decode.
						op.inMutable = true;

						try {
							bitmap = AlbumArt.loadAlbumArtWithOptions(owner.getActivity(),
									albumId, op);
							if (bitmap == null) {
								owner.ensureDefaultCover();
							}
						} catch (IllegalArgumentException ie) {
							// BitmapFactory throws IllegalArgumentException when inBitmap cannot
							// be reused, so the album art is loaded again without options.
							bitmap = AlbumArt.loadAlbumArt(owner.getActivity(), albumId);
						} catch (Throwable t) {
							AppUtils.logException(t);
							owner.ensureDefaultCover();
						}

						// The result, even a null one, replaces the cached reference.
						MusicControllerFragment.cachedBitmap = new SoftReference<Bitmap>(bitmap);
					} else {
						bitmap = cached;
					}
				} else {
					bitmap = AlbumArt.loadAlbumArt(owner.getActivity(), albumId);
				}
			}

			// Recorded for every non-null track, bad albums included, so the next run's reuse
			// check compares against this album.
			MusicControllerFragment.lastCoverId = albumId;
		}
		return null;
	}

	ArtworkLoadTask(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.owner = musiccontrollerfragment;
	}
}
