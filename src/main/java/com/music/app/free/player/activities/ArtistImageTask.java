/*
 * Background task that loads an artist picture for ArtistDialog. When no URL is given, it asks the
 * Last.fm client for artist info and picks a URL by screen density. It then downloads and decodes
 * the image off the UI thread. onPostExecute stores the bitmap on the fragment and shows it, but
 * only if the fragment is still attached.
 */
package com.music.app.free.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import fm.last.api.WSError;

import java.io.InputStream;
import java.net.URL;

final class ArtistImageTask extends AsyncTask {
	/**
	 * Written on the background thread and read in onPostExecute; it stays null after any failure.
	 */
	private Bitmap bitmap;
	/**
	 * A null URL from the constructor means it has to be looked up first.
	 */
	private String imageUrl;
	final ArtistDialog fragment;

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadArtistImage();
	}

	@Override
	protected final void onPostExecute(Object param) {
		// The task can finish after the fragment has lost its activity or view, so every one of
		// these must be present.
		if (this.fragment.getActivity() != null
				&& this.fragment.getView() != null && bitmap != null) {
			this.fragment.artistImage = bitmap;
			ImageView imageView = (ImageView) this.fragment.getView()
					.findViewById(R.id.img_activity_artist_icon);
			if (imageView != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	public ArtistImageTask(ArtistDialog fragment, String url) {
		this.fragment = fragment;
		this.imageUrl = url;
	}

	/**
	 * Always returns null; the result reaches the UI only through the bitmap field.
	 */
	private Void loadArtistImage() {
		if (imageUrl == null) {
			try {
				fm.last.api.c info = null;
				if (AppUtils.isNetworkConnected(this.fragment.getActivity()))
					info = LastFmClientProvider.getClient().getArtistInfo(
							this.fragment.artist.title);
				if (info == null)
					return null;
				else {
					// With two entries index 1 is used, and with one entry index 0; an empty
					// info.a leaves the URL null, so the download below fails quietly.
					if (info.a.length < 3) {
						if (info.a.length > 1)
							this.imageUrl = info.a[1].a;
						else if (info.a.length == 1)
							this.imageUrl = info.a[0].a;
					} else {
						if (AppUtils.isNetworkConnected(this.fragment.getActivity())) {
						DisplayMetrics metrics = new DisplayMetrics();
						this.fragment.getActivity().getWindowManager()
								.getDefaultDisplay().getMetrics(metrics);
						// Pick the image size that fits the screen density
						switch (metrics.densityDpi) {
						// Example: with five entries, min(3, 4) picks index 3; with three entries
						// it picks index 2.
						case 240: {
							this.imageUrl = info.a[Math.min(3, info.a.length - 1)].a;
							break;
						}
						case 320: {
							this.imageUrl = info.a[(-1 + info.a.length)].a;
							break;
						}
						case 480: {
							this.imageUrl = info.a[(-1 + info.a.length)].a;
							break;
						}
						// Index 2 is valid here because this branch is only reached when info.a
						// has at least three entries.
						case 120: {
							this.imageUrl = info.a[2].a;
							break;
						}
						case 160: {
							this.imageUrl = info.a[2].a;
							break;
						}
						case 640: {
							this.imageUrl = info.a[(-1 + info.a.length)].a;
							break;
						}
						case 213: {
							this.imageUrl = info.a[Math.min(3, info.a.length - 1)].a;
							break;
						}
						default:
							this.imageUrl = info.a[Math.min(3, info.a.length - 1)].a;
						}
						}
					}
				}
			} catch (WSError e) {
				// Service errors, any other exception and running out of memory all end the task
				// with no image.
				return null;
			} catch (Exception ex) {
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
		try {
			// A null URL makes the URL constructor throw, and that exception is swallowed, leaving
			// the bitmap null.
			if (UiPreferences.isMetadataEnabled(this.fragment.getActivity()) && AppUtils.isNetworkConnected(this.fragment.getActivity())) {
				InputStream in = new URL(imageUrl).openConnection().getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}
}
