/*
 * Loads the current artist's image for the pager activity. It first asks ArtistImageCache by
 * artist title and, if the cached entry has no local bitmap, downloads from its sourceUrl.
 * onPostExecute shows the image in artistIcon with a 200 ms fade from 0.3 and stores it as
 * artistImage.
 */
package com.ixvivio.bpcommon.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.UiPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class TrackArtTask extends AsyncTask<Void, Void, Void> {

	final PagerActivity activity;

	public TrackArtTask(PagerActivity activity) {
		this.activity = activity;
	}

	private Bitmap bitmap;

	protected final Void doInBackground(Void... params) {
		return loadArt();
	}

	protected final void onPostExecute(Void result) {
		try {
			if (bitmap != null) {
				activity.artistIcon.setImageBitmap(bitmap);
				activity.artistImage = bitmap;
				AlphaAnimation animation = new AlphaAnimation(0.3f, 1);
				animation.setDuration(200);
				activity.artistIcon.startAnimation(animation);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	private Void loadArt() {
		// The caught failures are dropped and leave bitmap null, so nothing is shown.
		try {

			CachedImage cached = ArtistImageCache.getInstance(activity).getImage(activity.artist.title);
			if (cached != null) {
				bitmap = cached.loadInternalBitmap();

				// A download is tried only for a non-empty URL other than the NO_IMAGE marker, and
				// only with metadata enabled and the network connected.
				if (bitmap == null && cached.sourceUrl != null && cached.sourceUrl.length() != 0
						&& !"NO_IMAGE".equals(cached.sourceUrl)) {
					if (UiPreferences.isMetadataEnabled(activity)
							&& AppUtils.isNetworkConnected(activity)) {
						InputStream in = new URL(cached.sourceUrl).openConnection().getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError er) {
		}
		return null;
	}
}
