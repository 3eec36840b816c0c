package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ixvivio.bpcommon.storage.ArtistImageCache;

import fm.last.api.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class to perform image-loading and disk/memory caching in one go. <br/>
 * This class also manages a memory cache and can store disk image resources from network source 
 * for artist- or album images. <br/>
 * Load tasks run on {@link AppUtils#threadPool}. <br/>
 * <br/>
 * To show an artist-image for instance supply an ImageView through 
 * {@link ImageLoader#load(String, ImageView, boolean)}. 
 */
@SuppressLint("NewApi")
public final class ImageLoader {
	
	/**
	 * Screen density in dpi, passed to info.a and to CachedImage.fromApiAlbum.
	 */
	int densityDpi;
	
	/** The memory cache store for decoded JPG images ({@link Drawable}s) */
	public static LruCache memoryCache;
	
	/** Optimize JPG-decoding */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inDither = true;
		if(AppUtils.hasIceCreamSandwich) {
			decodeOptions.inPreferQualityOverSpeed = true;
		}
	}
	
	/** Placeholder image to display while fetching an image */
	RecyclableBitmapDrawable placeholder;
	/** If network fetches are disabled */
	boolean offlineOnly;
	/** The application context */
	Context appContext;
	/** The disk cache to store JPG image files on */
	ArtistImageCache diskCache;
	/** If images may be fetched from the network */
	boolean networkAvailable;
	
	/** 
	 * Maps keys to failed fetches; these keys are skipped by later loads.
	 */
	public static final ConcurrentHashMap failedKeys = new ConcurrentHashMap();
	
	/**
	 * Creates a new ImageLoader
	 * @param context	The context
	 * @param placeholder	The placeholder to display while loading image files
	 * @param flickrEnabled	Stored as {@link #offlineOnly}
	 */
	public ImageLoader(Context context, RecyclableBitmapDrawable placeholder, boolean flickrEnabled) {
		this.offlineOnly = flickrEnabled;
		
		// The memory cache is static and built only by the first ImageLoader, sized to a tenth of
		// the app heap class in bytes. For example, a 64 MB class gives 67,108,864 / 10 =
		// 6,710,886 bytes. Later loaders share it and never resize it.
		if(memoryCache == null) {
			final int memoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(); //Max allowed
			final int memoryClassBytes = memoryClass * 1024 * 1024;
			memoryCache = new ImageMemoryCache(this, memoryClassBytes / 10);
		}
		
		this.placeholder = placeholder;
		this.appContext = context.getApplicationContext();
		this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		this.diskCache = ArtistImageCache.getInstance(context);
		this.networkAvailable = UiPreferences.isMetadataEnabled(context);
	}
	
	/**
	 * Loads the supplied key into the supplied {@link ImageView} using the cache and if fails the {@link Drawable} placeholder..
	 * @param key	The cache key
	 * @param imageView The ImageView that should hold our image to replace.
	 * @param flickrEnabled Passed on to the {@link ImageLoadTask}
	 * @return	A {@link ImageLoadTask} describing the load task running on {@link AppUtils#threadPool}, or null.
	 */
	public final ImageLoadTask load(final String key, ImageView imageView, boolean flickrEnabled) {
		ImageLoadTask load = null;
		if(key != null) {
			if (imageView != null) {
				Drawable memImage;
				try {
					memImage = (Drawable) memoryCache.get(key);
				} catch (NullPointerException ex) {
					return null;
				}
				if (memImage != null) {
					imageView.setImageDrawable(memImage);
					// A reused view may still be mid-fade from an earlier load. Cancelling the
					// animation and forcing full alpha keeps the new image from showing faded.
					if(AppUtils.hasJellyBean && imageView.getAlpha() != 1.0f) {
						imageView.animate().cancel();
						imageView.setAlpha(1.0f);
					}
				} else {
					imageView.setImageDrawable(placeholder);
					if(AppUtils.hasJellyBean && imageView.getAlpha() != 1.0f) {
						imageView.animate().cancel();
						imageView.setAlpha(1.0f);
					}
					// Only a memory-cache miss starts a task. The placeholder stays until the task
					// posts its result.
					load = new ImageLoadTask(this, key, imageView, flickrEnabled);
					AppUtils.threadPool.execute(load);
				}
			}
		}
		return load;
	}
	
	/**
	 * Blocking fetch for one key. Returns true only when a Last.FM lookup stores an image. Paths
	 * that load a cached file or re-download a stored URL return false.
	 */
	public final boolean fetchImage(String key) {
		boolean worked = false;
		
		if(key != null) {
			int maxFetches;
			String correctKey;
			try {
				CachedImage ci = diskCache.getImage(key);
				if(ci != null) {
					// An image file is already stored for this key
					if(ci.internalPath != null && !ci.internalPath.equals("NO_IMAGE")) {
						return worked;
					}
					Bitmap bitmap = ci.loadInternalBitmap();
					RecyclableBitmapDrawable d = null;
					if(bitmap != null) {
						d = new RecyclableBitmapDrawable(bitmap);
					}
					if(d != null) {
						memoryCache.put(key, d);
						return worked;
					}
					String url = ci.url;
					if(url != null && !url.equals("NO_IMAGE")) {
						URL imageUrl;
						try {
							imageUrl = new URL(url);
							URLConnection con = imageUrl.openConnection();
							InputStream in = con.getInputStream();
							try {
								bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
							} finally {
								try { in.close(); } catch (IOException ignored) {}
							}
							if(bitmap != null)
								d = new RecyclableBitmapDrawable(bitmap);
							if(d != null) {
								failedKeys.remove(key);
								memoryCache.put(key, d);
								boolean saved = CachedImage.saveToInternalCache(d.bitmap, ci, appContext);
								if(saved) diskCache.updateUrls(ci);
								return worked;
							}
						} catch (MalformedURLException e) {
						} catch (IOException e) {}
					}
				}
				// The full key is tried first. Results are always stored under the original key,
				// even when a shortened search term finds the image.
				if(fetchFromLastFm(key, key)) {
					return true;
				}
				maxFetches = 15;
				correctKey = key;
			} catch (Exception e) {
				diskCache.markNoImage(key);
    			failedKeys.put(key, true);
    			return worked;
			} catch (WSError e) {
				diskCache.markNoImage(key);
	    		failedKeys.put(key, true);
	    		return worked;
			} catch(OutOfMemoryError e) {
				failedKeys.put(key, true);
				AppUtils.clearCachesAndGc();
				return worked;
			}
			
			// Retry with the search term cut at its last separator
			while(maxFetches > 0) {
				maxFetches--;
				try {
					// Separators are tried in the order space, comma, ampersand, slash, with one
					// cut per pass and at most 15 passes. For example, "A B & C" is searched as "A
					// B &", then "A B", then "A". Failures here are recorded against the shortened
					// term, not the original key.
					int lastSpace = correctKey.lastIndexOf(" ");
					if(lastSpace == -1) lastSpace = correctKey.lastIndexOf(",");
					if(lastSpace == -1) lastSpace = correctKey.lastIndexOf("&");
					if(lastSpace == -1) lastSpace = correctKey.lastIndexOf("/");
					if(lastSpace == -1) {
						new StringBuilder().append(key).append(" has no space or comma left.");
						return worked;
					}
					correctKey = correctKey.substring(0, lastSpace);
					if(fetchFromLastFm(key, correctKey)) {
						return true;
					}
				} catch (Exception e) {
					diskCache.markNoImage(correctKey);
	    			failedKeys.put(correctKey, true);
	    			return worked;
				} catch (WSError e) {
					diskCache.markNoImage(correctKey);
		    		failedKeys.put(correctKey, true);
		    		return worked;
				} catch(OutOfMemoryError e) {
					failedKeys.put(correctKey, true);
					AppUtils.clearCachesAndGc();
					return worked;
				}
			}
		}
		
		
		return worked;
	}

	/**
	 * Fetches an artist image from the Last.FM web service API and saves the 
	 * image to disk-cache and memory-cache.
	 * @param title The title key	
	 * @param search	The search name to use with Last.FM
	 * @return	True if an image was fetched, false otherwise
	 */
	private boolean fetchFromLastFm(String title, String search) {
		// Every throwable, OutOfMemoryError included, is swallowed and reported as false.
		long startTime = System.currentTimeMillis();
		boolean found = false;
		try {
			final fm.last.api.c info = LastFmClientProvider.getClient().b(search);
			RecyclableBitmapDrawable resultBitmap = null;
			if(info != null && info.a()) {
				final URL u = info.a(densityDpi); //desiredDensity
				if(u != null) {
					URLConnection con = u.openConnection();
					InputStream in = con.getInputStream();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
					} finally {
						try { in.close(); } catch (IOException ignored) {}
					}
					if(bitmap != null) {
						resultBitmap = new RecyclableBitmapDrawable(bitmap);
					}
				}
				if(resultBitmap != null) {
					// The memory cache is filled before the disk save, and the disk entry is saved
					// even if writing the file failed.
					memoryCache.put(title, resultBitmap);
					failedKeys.remove(title);
					final CachedImage imageEntry = CachedImage.fromApiAlbum(info, densityDpi, title);
					CachedImage.saveToInternalCache(resultBitmap.bitmap, imageEntry, appContext);
					diskCache.saveImage(imageEntry);
				}
			}
			found = resultBitmap != null;

		} catch (WSError e) {
		} catch(IOException e) {
		} catch(Throwable e){
		}
		
		// Each call takes at least 200 ms, which paces the retry loop's requests. For example, a
		// 50 ms call sleeps 150 ms.
		long dt = System.currentTimeMillis() - startTime;
		long ideal = 200L;
		long delta = ideal - dt;
		if(delta > 0) {
			try {
				new StringBuilder("Sleeping for ").append(delta);
				Thread.sleep(delta);
			} catch (InterruptedException ex) {
			}
		}

		return found;
	}
}
