/*
 * Background job that looks an artist up through the Last.fm client and retries with shortened
 * names while the result is null or its a() is false. It then downloads and decodes the image at
 * the loader's density. A decoded bitmap goes into ImageLoader.memoryCache, is posted to the
 * ImageView for a fade-in, and is saved to the internal cache and diskCache. Non-full-size
 * requests also save a 60 dp high copy externally. Failures are recorded in diskCache and
 * ImageLoader.failedKeys.
 */
package com.ixvivio.bpcommon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import fm.last.api.WSError;

import java.io.InputStream;
import java.net.URL;

public final class ArtistImageTask implements Runnable {	
	
	private ImageView imageView;	
	private String artistName;		

	final ImageLoader loader;
	public ArtistImageTask(ImageLoader image_loader, ImageView imageView, String artistName, boolean fullSize) {
		this.imageView = imageView;
		this.artistName = artistName;
		this.fullSize = fullSize;	
		this.loader = image_loader;
	}
	
	private boolean fullSize;	
	/**
	 * Volatile so a write from another thread becomes visible to run(), which checks it before the
	 * first lookup, after the retries, and before each post to the view.
	 */
	volatile boolean cancelled;		
		
	
	/**
	 * Returns null when the lookup throws anything, because the Throwable is swallowed.
	 */
	private static fm.last.api.c fetchArtist(String artistName) {
		fm.last.api.c artistInfo= null;
		
		long beforeLastFmLookup = System.currentTimeMillis();		

		try {	
			try {
				artistInfo = LastFmClientProvider.getClient().b(artistName);
			} catch (Throwable e) {}
			
			long afterLastFmLookup = System.currentTimeMillis();	

			long diff = (afterLastFmLookup - beforeLastFmLookup);			
			
			// Each lookup takes at least 200 ms
			long sleepTime = 200 - diff;			
			// Pads a fast lookup: one taking 150 ms sleeps 50 ms more, while one taking 250 ms
			// gives a negative value and no sleep.
			if (sleepTime > 0) {
				new StringBuilder("Sleeping for ").append(sleepTime);
				Thread.sleep(200 - diff);
			}
		} catch (InterruptedException e1) {
		}
		
		return artistInfo;		
	}
	
	@Override
	public final void run() {
		try {			
			if (artistName == null ||
					imageView == null ||
					cancelled) {
				// Do nothing
				return;
			}
			
			String artistKey = artistName;		

			fm.last.api.c artistInfo = fetchArtist(artistKey);
			
			if (artistInfo == null || !artistInfo.a()) {
				
				boolean splittingDone = true;
				int slashMax = 4;
				// Retry with the name cut at its last separator
				while (splittingDone && slashMax > 0 && (artistInfo == null || !artistInfo.a())) {
					slashMax--;
					splittingDone = false;
					int index = artistKey.lastIndexOf(" ");
					if (index == -1) {
						index = artistKey.lastIndexOf(",");						
					}
					if (index == -1) {
						index = artistKey.lastIndexOf("&");
					}
					if (index == -1) {
						index = artistKey.lastIndexOf("/");
					}
					if (index != -1) {
						splittingDone = true;
						artistKey = artistKey.substring(0, index);
						artistInfo = fetchArtist(artistKey);
					} else {
						// No space or comma left, clean up and exit
						new StringBuilder().append(artistName).append(" has no space or comma left. Failed.");
						splittingDone = false;
						artistInfo = null;
						break;
					}		
				}				
			}
			// Check again..
			if (cancelled) {
				return;
			}				
				
			// Records the failure in both diskCache and failedKeys under the original name, not
			// the shortened key.
			if (artistInfo == null || !artistInfo.a()) {
				new StringBuilder("No images found for ").append(artistName);
				this.loader.diskCache.markNoImage(artistName);
				ImageLoader.failedKeys.put(artistName, true);
			} else if (artistInfo != null && artistInfo.a()) {
				Bitmap bitmap = null;
								
				URL url = artistInfo.a(loader.densityDpi);
				
				if (url != null) {
					InputStream imageIS = url.openConnection().getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(imageIS, null, ImageLoader.decodeOptions);
					} finally {
						imageIS.close();
					}
				}
								
				if (bitmap != null) {
					CachedImage cii = CachedImage.fromApiAlbum(artistInfo, loader.densityDpi, artistName);
					
					if (fullSize) {
						RecyclableBitmapDrawable drawable = new RecyclableBitmapDrawable(bitmap);
						
						// Cached and shown under the original artistName, whichever shortened key
						// produced the result.
						ImageLoader.memoryCache.put(artistName, drawable);
							
						if (!cancelled) {
							Handler handler = imageView.getHandler();
			                // getHandler() returns null for a detached view; then nothing is
			                // posted, but the cache still holds the image.
			                if (handler != null) {
			                    handler.post(new ImageFadeInRunnable(imageView, drawable));
			                }
						}
						
					} else {								
						int size = AppUtils.dpToPixels(60, loader.appContext);
						
						Bitmap scaledBitmap = null;

						// Width keeps the aspect ratio at the fixed height: a 600x400 bitmap with
						// size 120 gives a factor of 1.5 and a width of 180. A width that
						// truncates to 0 falls back to size.
						float bmpFactor = (float)bitmap.getWidth() / (float)bitmap.getHeight();
						int width = (int) ((float)size * bmpFactor);
						if (width <= 0) {
							width = size;
						}
						scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, size, true);

						RecyclableBitmapDrawable drawable = new RecyclableBitmapDrawable(bitmap);
						
						ImageLoader.memoryCache.put(artistName, drawable);
						if (!cancelled) {
							Handler handler = imageView.getHandler();
			                if (handler != null) {
			                    handler.post(new ImageFadeInRunnable(imageView, drawable));
			                }
						}						           					
						
						CachedImage.saveToExternalCache(scaledBitmap, cii, loader.appContext);
					}
																
					CachedImage.saveToInternalCache(bitmap, cii, loader.appContext);

					this.loader.diskCache.saveImage(cii);
				} else {
					// No URL or a failed decode adds the key to failedKeys without marking the
					// disk cache.
					ImageLoader.failedKeys.put(artistName, true);	
				}				
			}
		} catch (WSError e) {
			this.loader.diskCache.markNoImage(artistName);
			ImageLoader.failedKeys.put(artistName, true);			
		} catch (OutOfMemoryError e) {
			// Out of memory clears the caches and requests a GC, but records no failure for this
			// artist.
			AppUtils.clearCaches();		
			System.gc();
		} catch (Exception e) {
			new StringBuilder("Error in ArtistBioFram for Artist: ").append(artistName);
			this.loader.diskCache.markNoImage(artistName);
			ImageLoader.failedKeys.put(artistName, true);			
		}
	}
}
