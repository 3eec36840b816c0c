/*
 * Loads the image for one key into an ImageView on a worker thread, trying in order the shared
 * ImageLoader.memoryCache, the files recorded by the loader's disk cache, the entry's stored URL,
 * and finally a follow-up ArtistImageTask queued on AppUtils.singleThreadExecutor. When
 * allowNetwork is false the task uses the small external thumbnail and rebuilds it from the
 * internal file if it is missing; otherwise it uses the full internal file. Every hit is put in
 * the memory cache and posted to the view's handler as an ImageFadeInRunnable. Keys that fail go
 * into ImageLoader.failedKeys, which run checks first so later loads skip them.
 */
package com.ixvivio.bpcommon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import fm.last.api.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/** Class for async image-load **/
public final class ImageLoadTask implements Runnable {
	
	final ImageLoader loader;
	private String key;
	private ImageView imageView;
	private boolean allowNetwork;
	/**
	 * Volatile because cancel() runs on another thread while run() is working.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept so cancel() can pass the cancellation on to the follow-up fetch once it exists.
	 */
	private volatile ArtistImageTask fetchTask;
	
	public ImageLoadTask(ImageLoader loader, String key, ImageView imageView, boolean allowNetwork) {
		this.loader = loader;
		this.key = key;
		this.imageView = imageView;
		this.allowNetwork = allowNetwork;
	}
	
	public final void cancel() {
		this.cancelled = true;
		if(fetchTask != null) {
			fetchTask.cancelled = true;
		}
	}
	
	@Override
	public final void run() {
		if(cancelled) return;
		
		if(ImageLoader.failedKeys.get(key) != null) return;
		
		if(!allowNetwork) {
			try {
				Drawable memImage = (Drawable) ImageLoader.memoryCache.get(key);
				if(memImage != null) return;
				
				CachedImage ci = loader.diskCache.getImage(key);
				if(ci != null) {
					// The "NO_IMAGE" path value marks an image known to be missing; this branch
					// records it in failedKeys only when a key and a placeholder exist.
					if(ci.internalPath != null && ci.internalPath.equals("NO_IMAGE")) {
						if (key != null && loader.placeholder != null)
							ImageLoader.failedKeys.put(key, true);
						return;
					} 
					if(ci.externalPath != null && ci.externalPath.equals("NO_IMAGE")) {
						if (key != null && loader.placeholder != null)
							ImageLoader.failedKeys.put(key, true);
						return;
					}
					
					Bitmap resultBitmap;
					// On Jelly Bean and later the decode may reuse a pooled bitmap through
					// AlbumArt.applyReusableBitmap; older versions decode with the shared options
					// in CachedImage.
					if (AppUtils.hasJellyBean) {
						resultBitmap = ci.decodeExternalFile();
					} else {
						resultBitmap = ci.loadExternalBitmap();
					}
					
					// A missing thumbnail is rebuilt at a height of 60dp with the aspect ratio
					// kept: a 400x300 image gives ratio 1.33, so width is 1.33 times the height in
					// pixels. The check against zero covers very tall images, where the ratio
					// times the height truncates to 0.
					if(resultBitmap == null) {
						//regenerate thumb:
						resultBitmap = ci.loadInternalBitmap();
						if(resultBitmap != null) {
							int desiredSize = AppUtils.dpToPixels(60, loader.appContext);
							float ratio = (((float)resultBitmap.getWidth()) / resultBitmap.getHeight());
							int width = (int) (desiredSize * ratio);
							if(width<=0) width = desiredSize;
							resultBitmap = Bitmap.createScaledBitmap(resultBitmap, width, desiredSize, true);
							// saveToExternalCache sets ci.externalPath, and updateUrls stores the
							// new path so the next load finds the thumbnail.
							CachedImage.saveToExternalCache(resultBitmap, ci, loader.appContext);
							loader.diskCache.updateUrls(ci);
						}
					}
					RecyclableBitmapDrawable resultDrawable = null;
					if (resultBitmap != null) {
						resultDrawable = new RecyclableBitmapDrawable(resultBitmap);
					}
					
					// The memory cache is filled even when the task has been cancelled, so a later
					// load() finds the image at once. getHandler() returns null while the view is
					// detached, and then nothing is posted.
					if(resultDrawable != null && key != null) {
						ImageLoader.memoryCache.put(key, resultDrawable);
						if(!cancelled) {
							Handler uiHandler = imageView.getHandler();
							if (uiHandler != null)
								uiHandler.post(new ImageFadeInRunnable(imageView, resultDrawable));
						}
						return;
					} else {
						// Falls back to the entry's stored URL and scales the download to the same
						// thumbnail size before caching it.
						if(loader.networkAvailable && !loader.offlineOnly) {
							String url = ci.url;
							if(url != null) {
								URL imageUrl;
								try {
									imageUrl = new URL(url);
									URLConnection con = imageUrl.openConnection();
									
									InputStream in = con.getInputStream();
									Bitmap localResultBitmap;
									try {
										localResultBitmap = BitmapFactory.decodeStream(in);
									} finally {
										in.close();
									}
									if(localResultBitmap != null) {
										int desiredSize = AppUtils.dpToPixels(60, loader.appContext);
										float ratio = (((float)localResultBitmap.getWidth()) / localResultBitmap.getHeight());
										int width = (int) (desiredSize * ratio);
										if(width<=0) width = desiredSize;
										localResultBitmap = Bitmap.createScaledBitmap(localResultBitmap, width, desiredSize, true);
										CachedImage.saveToExternalCache(localResultBitmap, ci, loader.appContext);
										loader.diskCache.updateUrls(ci);
										resultDrawable = new RecyclableBitmapDrawable(localResultBitmap);
									}
									if(resultDrawable != null) {
										ImageLoader.memoryCache.put(key, resultDrawable);
										if(!cancelled) {
											Handler uiHandler = imageView.getHandler();
											if (uiHandler != null) {
												ImageFadeInRunnable imageFadeInRunnable = new ImageFadeInRunnable(imageView, resultDrawable);
												uiHandler.post(imageFadeInRunnable);
											}
										}
										return;
									}
								} catch (MalformedURLException e) {
								} catch (IOException e) {									
								}
							}
						}
					}
				}
				// Reached when there is no disk entry or every local and URL attempt failed.
				if(!loader.offlineOnly && loader.networkAvailable && !cancelled) {
					fetchTask = new ArtistImageTask(loader, imageView, key, allowNetwork);
					if(cancelled) fetchTask.cancelled = true;
					AppUtils.singleThreadExecutor.execute(fetchTask);
				}
			} catch (OutOfMemoryError e) {
				// Out of memory only blocks the key for this session, while any other error also
				// marks it "NO_IMAGE" on disk.
				ImageLoader.failedKeys.put(key, true);
			} catch (Throwable e) {
    			loader.diskCache.markNoImage(key);
    			ImageLoader.failedKeys.put(key, true);
			}
		
		}
		else {
			try {
				Drawable memImage = (Drawable) ImageLoader.memoryCache.get(key);
				if(cancelled || memImage != null) return;
				
				//look for existing image
				CachedImage ci = loader.diskCache.getImage(key);
				if(ci != null) {
					// Unlike the other branch, only the internal path is checked here, and the key
					// is recorded without needing a placeholder.
					if(ci.internalPath != null && ci.internalPath.equals("NO_IMAGE")) {
		    			ImageLoader.failedKeys.put(key, true);
						return;
					} 
					Bitmap resultBitmap = null;
					
					if (AppUtils.hasJellyBean) {
						try {
							resultBitmap = ci.decodeInternalFile();
						} catch (Exception ex) {
						}
					} else {
						resultBitmap = ci.loadInternalBitmap();
					}
					
					
					RecyclableBitmapDrawable resultDrawable = null;
					if (resultBitmap != null) {
						resultDrawable = new RecyclableBitmapDrawable(resultBitmap);
					}
					if(resultDrawable != null && key != null) {
						ImageLoader.memoryCache.put(key, resultDrawable);
						if(!cancelled) {
							Handler uiHandler = imageView.getHandler();
							if (uiHandler != null)
								uiHandler.post(new ImageFadeInRunnable(imageView, resultDrawable));
						}
						return;
					} else {
						if(loader.networkAvailable && !loader.offlineOnly) {
							String url = ci.url;
							if(url != null) {
								URL imageUrl;
								try {
									imageUrl = new URL(url);
									URLConnection con = imageUrl.openConnection();
									InputStream in = con.getInputStream();
									Bitmap bitmap;
									try {
										bitmap = BitmapFactory.decodeStream(in, null, ImageLoader.decodeOptions);
									} finally {
										in.close();
									}
									if(bitmap != null)
										resultDrawable = new RecyclableBitmapDrawable(bitmap);
									if(resultDrawable != null) {
										ImageLoader.memoryCache.put(key, resultDrawable);
										if(!cancelled) {
											Handler uiHandler = imageView.getHandler();
											if (uiHandler != null)
												uiHandler.post(new ImageFadeInRunnable(imageView, resultDrawable));
										}
										// Saving after the post means the view update does not
										// wait for the JPEG write; the new path is stored only if
										// the save succeeded.
										boolean saved = CachedImage.saveToInternalCache(resultDrawable.bitmap, ci, loader.appContext);
										if(saved) loader.diskCache.updateUrls(ci);
										return;
									}
								} catch (MalformedURLException e) {
								} catch (IOException e) {									
								}
							}
						}
					}
				}
				if(!loader.offlineOnly && loader.networkAvailable && !cancelled) {
					fetchTask = new ArtistImageTask(loader, imageView, key, allowNetwork);
					if(cancelled) fetchTask.cancelled = true;
					AppUtils.singleThreadExecutor.execute(fetchTask);
				}
			} catch (Exception e){
    			loader.diskCache.markNoImage(key);
    			ImageLoader.failedKeys.put(key, true);
			} catch (WSError e) {
	    		loader.diskCache.markNoImage(key);
	    		ImageLoader.failedKeys.put(key, true);
			} catch(OutOfMemoryError e) {
				ImageLoader.failedKeys.put(key, true);
			}
		}
	}
}
