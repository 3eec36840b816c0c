/*
 * Fetches cover art in the background for albums whose artwork currently resolves to the default
 * placeholder, saves each image that downloads, and reports progress to the settings activity's
 * dialog. doInBackground runs the whole loop in downloadCovers, which updates the counters
 * savedCount, totalCount and processedCount. onProgressUpdate reads those counters on the UI
 * thread to set the dialog's message, maximum and position, and onPostExecute dismisses the dialog
 * and shows how many covers were saved. Lookups go through the client from LastFmClientProvider,
 * and each one is padded to at least 200 ms. Cancelling the task stops the loop at its next check.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import fm.last.api.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class CoverDownloadTask extends AsyncTask<Object, Object, Object> {

	
	
		/**
		 * While true, only albums whose artwork load returns the placeholder itself are looked up;
		 * nothing in this class assigns it.
		 */
		private boolean checkExisting = true;
		/**
		 * Written on the background thread and read on the UI thread; processedCount counts every
		 * album visited, including skipped ones, and savedCount counts only successful saves.
		 */
		int savedCount = 0,
		totalCount = 0, 
		processedCount = 0;
	/**
	 * Owner of progressDialog and screenDensity; the task cancels the dialog and clears the field
	 * when it finishes.
	 */
	final SettingsActivity2 activity;
	
		public CoverDownloadTask(SettingsActivity2 settingsActivity) {
			super();
			this.activity = settingsActivity;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected final Object doInBackground(Object... params) {
			return downloadCovers();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The dialog may already be gone, so any failure while cancelling it is swallowed;
			// nulling the field makes later progress updates skip it.
			try {
				if(activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog = null;
				}
			}catch(Throwable e) {}
			
			// RESULT_OK tells the caller that at least one cover changed.
			if(savedCount > 0) activity.setResult(Activity.RESULT_OK);
			Toast.makeText(this.activity, this.activity.getString(R.string.Album_Cover_X_new, String.valueOf(savedCount)), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected final void onProgressUpdate(Object[] values) {
			// publishProgress is only called here with a String array, so this cast holds; element
			// 0 is the current album title.
			String[] progressValues = (String[]) values;
			try {
				if(this.activity.progressDialog != null) {
					this.activity.progressDialog.setMessage(progressValues[0] + "\n\n" + this.activity.getString(R.string.Album_Cover_X_new, String.valueOf(this.savedCount)));
					// Max and position are set again on each update, so on the third of 40 albums
					// the bar reads 3 of 40.
					this.activity.progressDialog.setMax(this.totalCount);
					this.activity.progressDialog.setProgress(processedCount);
				}
			}catch(NumberFormatException e) {
                AppUtils.logException(e);
			}

		}
		
		@SuppressLint("NewApi")
		private Void downloadCovers() {
			// Download covers for albums that lack proper artwork.
			long start, elapsed;
			fm.last.api.b info;
			URL imgURL;
			
			// A null list ends the task with nothing saved, and onPostExecute then reports zero.
			List<Album> albums = AlbumHelper.getAlbums(activity, !AppUtils.isEnabled, false);
			if(albums == null) return null;
			String[] progressValues = new String[1];
			
			totalCount = albums.size();
			// Compared by identity below: if loadScaledArtwork hands back this same object, the
			// album is treated as having no real artwork.
			BitmapWrapperDrawable defaultAlbum = DefaultImages.getSmallAlbumImage(this.activity);
			
			// Check if we're connected to the internet, otherwise cancel
			if(!AppUtils.isNetworkConnected(activity)) return null;
			
			// RGB_565 uses two bytes per pixel, half of ARGB_8888, which keeps memory use down
			// while many covers are decoded in a row.
			BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
			bmpOpt.inDither = true;
			if(AppUtils.hasIceCreamSandwich) bmpOpt.inPreferQualityOverSpeed = true;
			bmpOpt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			for(Album album: albums) {
				// Counted before any skip, so progress advances for every album, including those
				// that already have art.
				this.processedCount++;
				progressValues[0] = album.title;
				publishProgress(new String[]{progressValues[0]});
				
				if((AlbumArt.loadScaledArtwork(activity, album.id, defaultAlbum) == defaultAlbum) || !checkExisting) {
					start = System.currentTimeMillis();
					// Checked before the network call so that a cancel takes effect without
					// another lookup.
					if(isCancelled()) return null;
					info = null;
					try {
							// A null artist name becomes an empty string so that the comparison
							// below cannot throw.
							String artistName = album.artistName != null?album.artistName:"";
							if(!artistName.equals("<unknown>")) {
								info = LastFmClientProvider.getClient().a(artistName, album.title);
							}
							else {
								// Albums whose artist is "<unknown>" are recorded in badAlbumIds
								// and skipped with no lookup and no delay.
								AlbumArt.badAlbumIds.put(album.id, true);
								continue;
							}
					} catch (IOException e) {
					} catch (WSError e) {
					} catch (Throwable e) {
                        // IOException and WSError are dropped quietly and anything else is logged;
                        // in each case info stays null, so no image is fetched.
                        AppUtils.logException(e);
					}
					// Network and decode failures, including OutOfMemoryError, are swallowed so
					// that one bad cover does not stop the loop; the image URL is picked with the
					// activity's screen density.
					try {
						if(info != null) {
							if(info.a() && info.d.length > 0) {
								imgURL = info.a(activity.screenDensity);
								if(imgURL != null) {
									InputStream in = imgURL.openConnection().getInputStream();
									Bitmap bm;
									// The stream is closed even if decoding throws, and a failed
									// close is ignored.
									try {
										bm = BitmapFactory.decodeStream(in, null, bmpOpt);
									} finally {
										try { in.close(); } catch (IOException e) {}
									}
									// savedCount rises only when saveAlbumArt reports success.
									if(AlbumArt.saveAlbumArt(bm, album, activity))
										savedCount++;
								}
							}							
						}
					} catch (MalformedURLException e2) {
					} catch (IOException e) {
					} catch (OutOfMemoryError e) {}

					// Pads each lookup to 200 ms. For example, a lookup that takes 150 ms is
					// followed by a 50 ms sleep, while one that takes 200 ms or more moves on at
					// once.
					elapsed = System.currentTimeMillis() - start;
					if((200 - elapsed) <= 0 ) continue;

					try {
						new StringBuilder().append("Sleeping for "+(200-elapsed));
						Thread.sleep(200 - elapsed);
						
					} catch (InterruptedException e) {					
					}
				}
				// Checked for every album, including skipped ones, so a cancel during a run of
				// albums that already have art still stops promptly.
				if(isCancelled()) return null;
			}
			
			return null;
		}
	
	}
