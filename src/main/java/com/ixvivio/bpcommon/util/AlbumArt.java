/*
 * Loads, scales, caches, downloads, saves, moves and deletes album cover images through the
 * platform album-art content provider, whose rows map an album id to an image file path. Reads go
 * through up to three layers: the in-memory LruCaches artworkCache (small list covers) and
 * drawableCache (grid drawables), then the persistent AlbumArtworkCache, then a subsampled decode
 * from the provider whose result is written back to both layers. Writes (saving, moving, deleting)
 * change provider rows and files, then evict the album and its grouped albums from every cache,
 * the dark-color cache and the badAlbumIds set. The shared BitmapFactory.Options are mutated
 * during decoding, so decodes that use them are serialized by locks.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v7.graphics.Palette;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.music.app.free.player.R;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

import fm.last.api.WSError;
import fm.last.api.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AlbumArt {

    /**
     * Decode options are shared static state: mutableOptions is used for grid decodes,
     * scaleOptions for list decodes, and decodeOptions for full-size loads, so callers of the
     * first two hold a lock on the options object while decoding.
     */
    public static final BitmapFactory.Options mutableOptions = new BitmapFactory.Options();
    public static final BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        mutableOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mutableOptions.inDither = true;
        scaleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        scaleOptions.inDither = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
        
		// Full-size decodes produce mutable bitmaps only on KitKat and later, where BitmapFactory
		// supports it.
		if (AppUtils.hasKitKat) {
			decodeOptions.inMutable = true;
		}
        // The reuse pool exists only from Honeycomb on; below that findReusableBitmap sees null
        // and never finds a candidate.
        if (AppUtils.hasHoneycomb) {
            mutableOptions.inMutable = true;
            reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        } else {
        	reusableBitmaps = null;
        }		
    }

	private final static String MEDIA_PATH = "content://media/external/audio/albumart";
    public final static Uri ALBUM_ART_URI = Uri.parse(MEDIA_PATH);
    /**
     * Album ids whose online lookup failed; an id is cleared again whenever art is saved, moved,
     * deleted or a download URL is found for it.
     */
    public static @NonNull final SparseBooleanArray badAlbumIds = new SparseBooleanArray(10);
    
    /**
     * Both memory caches start as null and are built lazily from the device memory class on first
     * use by loadScaledArtwork and getArtworkDrawable; the write paths check for null before
     * evicting.
     */
    public static LruCache<Integer, BitmapWrapperDrawable> artworkCache;
    public static LruCache<Integer, RecyclableBitmapDrawable> drawableCache;
    /**
     * Soft references to bitmaps that may be reused as inBitmap targets; cleared or immutable
     * entries are pruned while searching.
     */
    public static Set<SoftReference<Bitmap>> reusableBitmaps;
    
    /**
     * Returns the first mutable bitmap in the pool large enough for a decode described by options
     * and removes it from the pool so no other decode can take it; returns null when the pool is
     * missing, empty or has no fit. options must already hold outWidth and outHeight from a
     * bounds-only decode, and inSampleSize must be at least 1 because it is used as a divisor.
     */
    private static Bitmap findReusableBitmap(final BitmapFactory.Options options) {
        // Try to find a bitmap to use for inBitmap purposes
    	Bitmap bitmap = null;
        if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
            // Iterating a synchronizedSet still needs a manual lock on the set, otherwise another
            // thread adding a bitmap could break the iterator.
            synchronized (reusableBitmaps) {
            	final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            	Bitmap item;

                while (iterator.hasNext()) {
                	item = iterator.next().get();
                	
                	if (null != item && item.isMutable()) {
                		// Test if the bitmap meets the requirements
                		boolean valid = false;
                		
                        // From SDK 19 the size check compares bytes: for an 800x600 source with
                        // inSampleSize 2 the decode needs 400 x 300 = 120000 pixels, which for an
                        // RGB_565 candidate is 240000 bytes and must not exceed its allocation.
                        if (Build.VERSION.SDK_INT >= 19) {
                            // From Android 4.4 (KitKat) onward we can re-use if the byte size of
                            // the new bitmap is smaller than the reusable bitmap candidate
                            // allocation byte count.
                        	final int byteCount = (options.outWidth / options.inSampleSize)
									* (options.outHeight / options.inSampleSize);
                        	
                            // Bytes per pixel come from the candidate's own config, not from
                            // inPreferredConfig; unknown configs count as 1 byte.
                            final Bitmap.Config config = item.getConfig();
							final int bytesPerPixel;
							if (config == Bitmap.Config.ARGB_8888) {
								bytesPerPixel = 4;
							} else if (config == Bitmap.Config.RGB_565) {
								bytesPerPixel = 2;
							} else if (config == Bitmap.Config.ARGB_4444) {
								bytesPerPixel = 2;
							} else if (config == Bitmap.Config.ALPHA_8) {
								bytesPerPixel = 1;
							} else {
								bytesPerPixel = 1;
							}
							
                            // Before SDK 19 the candidate must match the source dimensions exactly
                            // with no subsampling.
                            valid = byteCount * bytesPerPixel <= item.getAllocationByteCount();
                        } else {
                            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
                            valid = item.getWidth() == options.outWidth
                                    && item.getHeight() == options.outHeight
									&& options.inSampleSize == 1;
                        }

                        // If the bitmap can be reused, remove it from the list and return it
                        if (valid) {
                        	bitmap = item;
                            iterator.remove();
                            break;
                        }
                    } else {
                    	// Remove from the set if the reference has been cleared.
                        iterator.remove();
					}
				}
			}
		}
        return bitmap;
    }
	
    /**
     * Maps album id to a computed dark color; every read and write locks on the array itself
     * because SparseIntArray is not thread safe.
     */
    private static final SparseIntArray darkColorCache;
	static {
		darkColorCache = new SparseIntArray(0);
	}
	
	/**
	 * Drops the cached color so the next computeDarkColor recomputes it from the new cover; an id
	 * of -1 is ignored.
	 */
	private static void removeCachedColor(final int albumId) {
		if (albumId != -1) {
			synchronized (darkColorCache) {
				darkColorCache.delete(albumId);
			}
		}
	}
	
	/** Get a cached color for an Album id, or -1 if no color exist */
	public static final int getCachedColor(final int albumId) {
		int retValue = -1;
		// Both the id -1 and a stored value of -1 are treated as a miss, so a cached -1 is
		// reported as absent.
		if (albumId != -1) {
			synchronized (darkColorCache) {
				int cached = darkColorCache.get(albumId, -1);
				if (cached != -1) {
					retValue = cached;
				} 
			}
		}
		return retValue;
	}
	
	/** Returns the dark color of the album art with a reduced alpha */
	public static final int getFadedColor(final int albumId, final Drawable coverDrawable) {
    	final int rgb = computeDarkColor(albumId, coverDrawable);
    	// Masking keeps the RGB channels and lowers an opaque alpha of 0xFF to 0xA2 (162 of 255);
    	// for example the black fallback 0xFF000000 becomes 0xA2000000.
    	return (rgb & 0xa2ffffff);
    }

    /**
     * Returns a darkened version of the cover's dark vibrant Palette color, computing it once per
     * album id and then serving it from darkColorCache. The whole method holds the cache lock, so
     * concurrent calls for different albums wait for each other's Palette generation.
     */
    public static final int computeDarkColor(final int albumId, final Drawable coverDrawable) {
		synchronized (darkColorCache) {
			// Without an id or a drawable there is nothing to analyse or cache under, so opaque
			// black is returned uncached.
			if (albumId == -1 || coverDrawable == null) {
				return 0xFF000000;
			}
	
			int cached = darkColorCache.get(albumId, -1);
			AppUtils.placeholderE();
			if (cached != -1) {
				return cached;
			}
	
			Palette palette = new Palette.Builder(AppUtils
					.drawableToBitmap(coverDrawable)).generate();
	
			int color = palette.getDarkVibrantColor(0xFF000000);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			// Each channel is scaled to 65 percent and truncated: a dark vibrant color of (100,
			// 60, 40) becomes (65, 39, 26). Color.rgb then rebuilds it with full alpha.
			red = Math.max((int) (red * 0.65f), 0);
			green = Math.max((int) (green * 0.65f), 0);
			blue = Math.max((int) (blue * 0.65f), 0);
			color = Color.rgb(red, green, blue);
	
			// The result is cached until removeCachedColor is called for this id, which the save,
			// move and delete paths do.
			darkColorCache.put(albumId, color);
			return color;
		}
	}
    


    /**
     * Loads an albumart given the album id, or the default art for a negative id.
     * @return the album art in bitmap format
     */
    public static Bitmap loadAlbumArt(final Context context, final int albumid) {
		Bitmap bm = null;
		if (context == null) {
			return null;
		}
		
		// Negative ids get the bundled default cover instead of a provider lookup.
		if (albumid < 0) {
			return loadDefaultArt(context);
		}

		try {
			ContentResolver res = context.getContentResolver();
			if (res == null) {
				return null;
			}
			Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumid);
			if (uri == null) {
				return null;
			}
			InputStream in = null;
			try {
				in = res.openInputStream(uri);
				// Decodes at full size using the shared decodeOptions without locking; those
				// options are set only in the static initializer, so they are not mutated here.
				bm = BitmapFactory.decodeStream(in, null, decodeOptions);

				return bm;
			} catch (FileNotFoundException e) {
				// A missing file, a provider database error or a permission error all fall back to
				// the default cover.
				return loadDefaultArt(context);
			} catch (SQLiteException e) {
				return loadDefaultArt(context);
			} catch (SecurityException e) {
				return loadDefaultArt(context);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

					}
				}
			}
		} catch (OutOfMemoryError e) {
			// On out-of-memory the method shows a toast, clears caches and runs GC, then returns
			// null rather than the default art. The toast is wrapped because showing it can throw,
			// for example off the main thread.
			bm = null;
			try {
				Toast.makeText(context,
						"Error Loading Album Cover, not enough memory",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {

			}
			AppUtils.clearCachesAndGc();
		} catch (NullPointerException e) {
			return null;
		}
		return bm;
	}

   /**
    * Decodes the provider art with options supplied by the caller, who can set sampling or
    * inBitmap, for example through applyReusableBitmap. Unlike loadAlbumArt there is no
    * default-art fallback: a negative id, missing file or out-of-memory gives null.
    */
   public static Bitmap loadAlbumArtWithOptions(final Context context, final int albumid, final BitmapFactory.Options options) {
   		Bitmap bm = null;
   		
		if (context == null || albumid < 0) {
			return null;
		}
		
		ContentResolver res = context.getContentResolver();
		
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumid);
		
		if (uri != null) {
			InputStream in = null;
			try {		
				in = res.openInputStream(uri);
				bm = BitmapFactory.decodeStream(in, null, options);
			} catch (FileNotFoundException e) {
				bm = null;
			} catch (OutOfMemoryError e) {
				bm = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}
			}
		}
		return bm;
	}
	
	/** Loads scaled album art sized like the placeholder, using the memory and persistent caches.
	 * Returns the placeholder if nothing could be loaded. */
	
	public static BitmapWrapperDrawable loadScaledArtwork(final Context context, final int albumid, 
			final BitmapWrapperDrawable placeHolder) {
		// Returns a list-sized cover matched to the placeholder bitmap's dimensions, trying in
		// order: artworkCache, a scaled copy of a drawableCache entry, the persistent small
		// artwork, then a fresh decode. Anything found below the first layer is put into
		// artworkCache. If no layer yields a bitmap the placeholder is returned.
		BitmapWrapperDrawable cover = placeHolder;
		if (context == null || albumid < 0) {
			return cover;
		}

		// Check memory cache
		if (artworkCache == null) {
			// Double-checked creation: the second null test inside the class lock stops two
			// threads from each building a cache and one losing its entries.
			synchronized (AlbumArt.class) {
				if (artworkCache == null) {
					// Load cache
					final ActivityManager am = ((ActivityManager)context.getSystemService(
							Context.ACTIVITY_SERVICE));
					// The cache gets about one nineteenth of the app memory class in bytes; with a
					// 64 MB class that is 67108864 / 19 = 3532045.
					final int memoryClass = am.getMemoryClass() * 1024 * 1024; 
					final int divide = 19;
					artworkCache = new ViewBitmapCache(memoryClass / divide);
				}
			}
		}

		final BitmapWrapperDrawable cachedCover = artworkCache.get(albumid);
		if (cachedCover != null) {
			return cachedCover;
		}
		
		
		// A grid drawable already in memory can be scaled down instead of decoding again, but only
		// if its bitmap has not been recycled and a placeholder supplies the target size.
		if (drawableCache != null) {
			final RecyclableBitmapDrawable cachedDrawable = drawableCache.get(albumid);
			if (cachedDrawable != null) {
				final Bitmap cachedBitmap = cachedDrawable.bitmap;
				if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
					if (placeHolder != null && null != placeHolder.bitmap) {
						// Pinning around createScaledBitmap keeps the source bitmap from being
						// recycled while it is being read; unpin must follow so the drawable can
						// be released again.
						cachedDrawable.pin();
						final Bitmap placeholderBitmap = placeHolder.bitmap;
						final Bitmap bm = Bitmap.createScaledBitmap(
								cachedBitmap, placeholderBitmap.getWidth(),placeholderBitmap.getHeight(), true);
						cachedDrawable.unpin();
						cover = new BitmapWrapperDrawable(bm);
						artworkCache.put(albumid, cover);
						return cover;
					}
				}
			}
		}
		
		
		// From here on a placeholder is needed for its dimensions, so a null placeholder ends the
		// lookup with null.
		if (placeHolder == null) {
			return null;
		}

		final Bitmap placeholderBitmap = placeHolder.bitmap;
		final int width = placeholderBitmap.getWidth();
		final int height = placeholderBitmap.getHeight();
	
		// Locking scaleOptions serializes list decodes, because decodeAndCacheArt writes
		// inJustDecodeBounds and inSampleSize into this shared object.
		synchronized (scaleOptions) {
			 // Test again, might be loaded while waiting on the lock
			final BitmapWrapperDrawable loadedCover = artworkCache.get(albumid);
			if (loadedCover != null) {
				return loadedCover;
			}
			
			// The persistent cache holds covers already scaled by earlier calls, which avoids
			// re-decoding from the provider on later runs.
			AlbumArtworkCache persCache = AlbumArtworkCache.getInstance(context);
			if (persCache != null) {
				final Bitmap pers = persCache.getSmallArtwork(albumid);
				if (pers != null) {
					cover = new BitmapWrapperDrawable(pers);
					artworkCache.put(albumid, cover);
					return cover;
				}
			}
			
			// Decode Art
			try {
				// The decode also writes the scaled result to the persistent cache, so the next
				// cold start is served by the step above.
				Bitmap resizedCover = decodeAndCacheArt(context, albumid, width,
						height, persCache, true);
				
				if (resizedCover != null) {
					cover = new BitmapWrapperDrawable(resizedCover);
					artworkCache.put(albumid, cover);
				}
			} catch (OutOfMemoryError e) {
				try {
					if (AppUtils.isOnMainThread()) {
						Toast.makeText(context,
								"Error Loading Album Cover. Not enough memory.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e1) {}			
			} catch (Throwable e) {
				
			}			
		}
		return cover;
	}

	/** Returns a cached or decoded album art Drawable sized like the placeholder,
	 * or the placeholder if nothing could be loaded. */
	public static Drawable getArtworkDrawable(final Context context, final int albumid,
			final BitmapWrapperDrawable placeholder) {
		// Same layering as loadScaledArtwork but for grid-sized drawables in drawableCache, using
		// mutableOptions and the persistent grid artwork; returns the placeholder when nothing
		// loads, or null when the placeholder is null and no cached entry qualifies.
		Drawable drawable = placeholder;
		if (context == null || albumid < 0) {
			return drawable;
		}

		if (drawableCache == null) {
			// Load cache
			synchronized (AlbumArt.class) {
				if (drawableCache == null) {
					final ActivityManager am = ((ActivityManager)context.getSystemService(
							Context.ACTIVITY_SERVICE));
					final int memoryClass = am.getMemoryClass() * 1024 * 1024; 
					// The grid cache gets a larger share than the list cache: with a 64 MB class,
					// 67108864 / 13 = 5162220.
					final int divide = 13;
					
					drawableCache = new BitmapCache(memoryClass / divide);
				}
			}
		}

		final RecyclableBitmapDrawable cached = drawableCache.get(albumid);
		if (cached != null) {
			// A cached entry is returned only while its bitmap is alive and its cached flag is
			// set; otherwise the code falls through and reloads.
			if (!cached.bitmap.isRecycled() && cached.cached) {
				return cached;
			}
		}
		if (placeholder == null) {
			return null;
		}
		// The recheck under the lock returns an entry with the cached flag set without testing
		// whether its bitmap was recycled.
		synchronized (mutableOptions) {
			 // Test again, might be loaded while waiting on the lock
			RecyclableBitmapDrawable temp = drawableCache.get(albumid);
			if (temp != null) {
				if (temp.cached) {
					return temp;
				}
			}
			
			AlbumArtworkCache persCache = AlbumArtworkCache.getInstance(context);
			if (persCache != null) {
				// Grid artwork from the persistent cache is stored in drawableCache without being
				// resized to the placeholder.
				final Bitmap pers = persCache.getGridArtwork(albumid);
				if (pers != null) {
					RecyclableBitmapDrawable tempB = new RecyclableBitmapDrawable(pers);
					drawableCache.put(albumid, tempB);
					return tempB;
				}
			}
			
			final Bitmap placeholderBitmap = placeholder.bitmap;
			final int width = placeholderBitmap.getWidth();
			final int height = placeholderBitmap.getHeight();
			
			// Decode Art
			try {
				Bitmap resizedCover = decodeAndCacheArt(context, albumid, width,
						height, persCache, false);
				if (resizedCover != null) {
					final RecyclableBitmapDrawable d = new RecyclableBitmapDrawable(resizedCover);
					drawableCache.put(albumid, d);
					drawable = d;				
				}
			} catch (OutOfMemoryError e) {
				try {
					if (AppUtils.isOnMainThread()) {
						Toast.makeText(context,
								"Error Loading Album Cover. Not enough memory.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e1) {}			
			} catch (Throwable e) {
				
			}				
		}
		
		return drawable;
	}
	
	/**
	 * Decodes the provider art for albumId at the requested size, saves the result to the
	 * persistent cache as small (list) or grid artwork, and returns it, or null on any failure. It
	 * is synchronized on the class in addition to the callers' locks on the options objects.
	 */
	private static synchronized Bitmap decodeAndCacheArt(final Context context, 
			final int albumId, final int width, final int height, 
			final AlbumArtworkCache artworkcache, final boolean isForList) {
		Bitmap retVal = null;
		
		// Unlike the public loaders, an id of 0 is also rejected here.
		if (context == null || albumId <= 0) {
			return retVal;
		}
		// The options object is chosen by purpose, so each caller must hold the lock on the
		// matching object: scaleOptions for lists, mutableOptions for grids.
		final BitmapFactory.Options options = isForList ? scaleOptions : mutableOptions;
				
		final ContentResolver res = context.getApplicationContext().getContentResolver();
		final Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {		
				fd = res.openFileDescriptor(uri, "r");
				
				// Scaled Decode
				options.inJustDecodeBounds = true;
				// The first pass reads only the image dimensions into outWidth and outHeight,
				// without allocating pixels.
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
				
				// The loop finds the largest power-of-two sample that keeps the decoded size at or
				// above the target: a 1000x1000 source for 200x200 starts at 500, goes to scale 2
				// (250), then scale 4 (125) and stops, so decoding yields 250x250.
				int scale = 1;
				int outW = options.outWidth >> 1;
				int outH = options.outHeight >> 1;
	            while (outW > width && outH > height) {
	            	scale <<= 1;
	            	outW >>= 1;
	            	outH >>= 1;
	            }
				
				// inJustDecodeBounds must be reset before the real decode, or the second call
				// would again return no bitmap.
				options.inSampleSize = scale;
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
				retVal = bm;
				
				if (bm != null && !bm.isRecycled()) {
					// After a real decode outWidth and outHeight describe the decoded bitmap, so a
					// 250x250 result is scaled to exactly 200x200 and the larger intermediate is
					// recycled.
					if (options.outWidth != width || options.outHeight != height) {
						// Make the resize at best quality as possible
						retVal = Bitmap.createScaledBitmap(bm, width, height, true);
						bm.recycle();
					}
					// Save new Bitmap to cache
					if (artworkcache != null) {
						// The same bitmap is returned and persisted, so the persistent cache
						// receives the final target size.
						if (isForList) {
							artworkcache.saveSmallArtwork(albumId, retVal);
						} else {
							artworkcache.saveGridArtwork(albumId, retVal);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a null descriptor when the provider has no file, yields
				// null; the descriptor is closed either way.
				retVal = null;
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {}
				}
			}
		}
		return retVal;
	}

	/**
	 * Decodes the bundled default grid cover as RGB_565 with fresh options each call, closing the
	 * resource stream even if decoding throws.
	 */
	private static Bitmap loadDefaultArt(final Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream fis = context.getResources().openRawResource(
				R.drawable.default_album_grid);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(fis, null, options);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {}
		}
		return bm;
	}

	public static Bitmap loadAlbumArtForDisplay(final Context context, final int albumid) {
		Bitmap bm = null;
		
		// Same as loadAlbumArt minus the default-art fallback: every failure, including any
		// Throwable, gives null.
		if (context == null || albumid < 0) {
			return bm;
		}

		ContentResolver res = context.getContentResolver();
		
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumid);
		
		if (uri == null) {
			return bm;
		}
		
		InputStream in = null;
		try {		
			in = res.openInputStream(uri);
			bm = BitmapFactory.decodeStream(in, null, decodeOptions);

		} catch (FileNotFoundException e) {
			bm = null;
		} catch (OutOfMemoryError e) {
			bm = null;
		} catch (Throwable e) {
			bm = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return bm;
	}

	/**
	 * Prepares options for a decode into a pooled bitmap; options must already hold bounds from a
	 * bounds-only decode and a non-zero inSampleSize.
	 */
	public static void applyReusableBitmap(BitmapFactory.Options options) {
		options.inMutable = true;
		final Bitmap reusable = findReusableBitmap(options);
		if (reusable != null) {
			options.inBitmap = reusable;
		} else {
			// Clearing inBitmap matters when options are reused, otherwise a bitmap chosen for an
			// earlier decode would be passed again.
			options.inBitmap = null;
		}
	}
    
    /** Download Art using a direct url */
    private static boolean fetchArtFromUrl(final URL url, final Album album, final Context context) {
    	// Downloads an image from url, decodes it as dithered RGB_565, and stores it through
    	// saveAlbumArt; returns true only if saving succeeds. Network, malformed URL and
    	// out-of-memory errors give false without a message.
    	boolean success = false;
    	if (context == null) {
    		return success;
    	}
    	if (album == null || url == null) {
    		AppUtils.showToast(context, "Url not found");
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inDither = true;
    			if (AppUtils.hasIceCreamSandwich) {
    				options.inPreferQualityOverSpeed = true;
    			}
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			// The stream is closed in finally even if decoding throws; a null decode result
    			// makes saveAlbumArt return false.
    			URLConnection uc = url.openConnection();
    			InputStream in = uc.getInputStream();
    			final Bitmap cover;
    			try {
    				cover = BitmapFactory.decodeStream(in, null, options);
    			} finally {
    				in.close();
    			}
    			
    			// saveAlbumArt does the resizing, file writing, provider insert and cache
    			// eviction.
    			if (saveAlbumArt(cover, album, context)) {
    				
    				success = true;
    			}	
    		} catch (MalformedURLException e) {

    		} catch (IOException e) {

    		} catch(OutOfMemoryError e) {

    		}
    	}
    	return success;
    }

    /**
     * Looks up the album on Last.fm and downloads its album art
     * @return true if the album art has been saved
     */
    @SuppressLint("NewApi")
	public static boolean downloadAlbumArt(final Album album, 
    		final Context context) {
    	// Looks the album up by artist and title and passes the result to downloadArtFromLastFm;
    	// returns false for a null album, lookup errors or out-of-memory.
    	boolean success = false;
    	if (context == null) {
    		return success;
    	}
    	try {
	    	if (album == null) {
	    		AppUtils.showToast(context, "Album not found");
	    	} else {
	    		
	    		// A missing artist name is sent as an empty string so the lookup call still
	    		// receives a value.
	    		final String artist = album.artistName == null ? "" : album.artistName;
	    		
	    		// A WSError thrown by this lookup marks the album id in badAlbumIds; an
	    		// IOException does not.
	    		final b result = LastFmClientProvider.getClient().a(artist, album.title);
	    		success = downloadArtFromLastFm(result, album, context);
	    	}
		} catch (IOException e) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("Artist: ");
    		sb.append(album.artistName);
    		
    		sb = new StringBuilder();
    		sb.append("Album: ");
    		sb.append(album.title);
		} catch (WSError e) {
    		// Add album to bad Images
    		badAlbumIds.put(album.id, true);
    		
    		StringBuilder sb = new StringBuilder();
    		sb.append("Artist: ");
    		sb.append(album.artistName);
    		
    		sb = new StringBuilder();
    		sb.append("Album: ");
    		sb.append(album.title);
		} catch (OutOfMemoryError e) {
    		AppUtils.showToast(context, 
    				"Not enough memory to download image, try again later");
    	}
    	return success;
	}



	/** Downloads the image of a Last.fm result, picking the url for the display density */
	@SuppressLint("NewApi")
    public static boolean downloadArtFromLastFm(final b result, final Album album,
    		final Context context) {
		// Chooses the image URL for the display density and fetches it; returns false when the
		// context, album or result is missing, when result.a() is false, or when no URL is given
		// for that density.
		boolean success = false;
		 
		if (context == null) {
			return success;
		}
		
		if (album == null || result == null) {
			AppUtils.showToastResource(context, R.string.Album_not_found);
	    	return success;
		}
		
		if (result.a()) {
			int density = AppUtils.getDensityDpi(context);
			final URL url = result.a(density); 
			if (url != null) {
				// A usable URL clears the album's bad flag before the download starts, even if the
				// download then fails.
				badAlbumIds.delete(album.id);
				success = fetchArtFromUrl(url, album, context);
			}
		}
		return success;
	}
	


	/**
     * Saves an Album Art to the MediaStore.
     * The Bitmap is descaled to width of the display
     * @param albumArtBitmap - the bitmap to save
     * @param album - the album that the bitmap is related to
     * @param context - a valid context
     * @return - bol has the cover been saved or not
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    public static synchronized boolean saveAlbumArt(final Bitmap albumArtBitmap, final Album album, 
    		final Context context) {
    	
    	// Synchronized on the class so two saves cannot interleave provider deletes and inserts
    	// for the same ids.
    	boolean retVal = false;
    	
    	if (albumArtBitmap == null || album == null || context == null) {
    		return retVal;
    	}
    	
    	Bitmap bitmap = albumArtBitmap;
    	
	    if (albumArtBitmap.isRecycled()) {
	    	return retVal;
	    }
	    
	    // The display width caps the stored image; smaller bitmaps are saved at their own size.
	    Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int width;
	    
	    if (AppUtils.hasIceCreamSandwich) {
	    	Point size = new Point();
			d.getSize(size);
			width = size.x;
	    } else {
	    	width = d.getWidth();
	    }
    	
	    // Resize bitmap
	    removeCachedColor(album.id);
		// removeCachedColor runs both before and after resizing, and again after a successful
		// write.
		try {
		    if (width < bitmap.getWidth()) {
				if (bitmap.getWidth() == bitmap.getHeight()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, width,
							true);
				} else {
					// Non-square images keep their aspect ratio: a 1000x1500 bitmap on a 720-wide
					// display becomes 720 x (1.5 x 720) = 720x1080. A height that rounds to 0
					// falls back to the width.
					int destHeight = (int) ((float) bitmap.getHeight()
							/ (float) bitmap.getWidth() * width);
					if (destHeight <= 0) {
						destHeight = width;
					}

					StringBuilder sb = new StringBuilder();
					sb.append("SOURCE Width: ");
					sb.append(bitmap.getWidth());
					sb.append(" Height: ");
					sb.append(bitmap.getHeight());
					
					sb = new StringBuilder();
					sb.append("DEST Width: ");
					sb.append(width);
					sb.append(" Height: ");
					sb.append(destHeight);
					
					bitmap = Bitmap.createScaledBitmap(bitmap, width,
							destHeight, true);
				}
			}
		} catch (OutOfMemoryError e) {
			// If scaling runs out of memory the original bitmap is still held, so saving continues
			// at the unscaled size after logging.
			if (bitmap == null) {
				return retVal;
			}
			AppUtils.logException(e);
		}
		removeCachedColor(album.id);
    	
    	ContentResolver mContentResolver = context.getContentResolver();
		// Each save writes a new file named by the current time in milliseconds, so earlier covers
		// are not overwritten on disk.
		String path = Environment.getExternalStorageDirectory() + "/albumthumbs/" + String.valueOf(System.currentTimeMillis());
		
		// ensureFileExists creates the empty file; the FileOutputStream below then overwrites it.
		if (ensureFileExists(path)) {
			AlbumArtworkCache artCache = AlbumArtworkCache.getInstance(context);
			OutputStream outstream = null;
			
			try {
				outstream = new FileOutputStream(path);
				// Bitmaps with no known config are copied to RGB_565 before compression; if the
				// copy fails the method returns false.
				if (bitmap.getConfig() == null) {
					// Convert bitmap of unknown config
					bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
					if (bitmap == null) {
						return false;
					}
				}
				// JPEG at quality 100; compress returns false when nothing could be written, and
				// then no provider row or cache is touched.
				final boolean done = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
				
				outstream.close();
				if (done) {
					final int albumId = album.id;
					
					// Success in writing the file clears the bad flag and refreshes the persistent
					// cache before the memory caches and the dark color are evicted, so the next
					// loads see the new art.
					badAlbumIds.delete(albumId);
					
					artCache.saveAlbumArtwork(album, bitmap);
					
					if (drawableCache != null) {
						drawableCache.remove(albumId);
					}
					
					if (artworkCache != null) {
						artworkCache.remove(albumId);
					}
					
					removeCachedColor(albumId);
					
					
					final ContentValues values = new ContentValues();
					values.put("album_id", albumId);
					values.put("_data", path);
					// insert returns null when a row for this album already exists; the fallback
					// below deletes that row and inserts again.
					final Uri result = mContentResolver.insert(ALBUM_ART_URI, values);
					
					// Insert again if image is in the database already
					if (result == null) {
						// If nothing was deleted the conflict cannot be resolved and the save
						// counts as failed.
						final int deleteCount = mContentResolver.delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
						if (deleteCount > 0) {
							StringBuilder sb = new StringBuilder();
							sb.append("Found album art and updated it for id: ");
							sb.append(albumId);
							sb.append(" Trying to insert again.");
							retVal = mContentResolver.insert(ALBUM_ART_URI, values) != null;
						} else {
							retVal = false;
						}
					} else {
						retVal = true;
					}
					
					// Update art for Grouped Albums also
					
					if (album.tracks != null && !album.tracks.isEmpty()) {
						// Grouped albums are pointed at the same file; a failed re-insert for any
						// of them clears retVal through the AND, and a failed delete sets it to
						// false.
						for (Album groupedAlbum : album.tracks) {
							final int id = groupedAlbum.id;
							
							removeCachedColor(id);
							
							final ContentValues initialValues = new ContentValues();
							initialValues.put("album_id", id);
							initialValues.put("_data", path);
							final Uri gResult = mContentResolver.insert(ALBUM_ART_URI, initialValues);
							
							if (drawableCache != null) {
								drawableCache.remove(groupedAlbum.id);
							}
							
							if (artworkCache != null) {
								artworkCache.remove(groupedAlbum.id);
							}
							
							badAlbumIds.delete(groupedAlbum.id);
							
							// Insert again if image is in the database already
							if (gResult == null) {
								final int deleteCount = mContentResolver.delete(ContentUris.withAppendedId(ALBUM_ART_URI, id), null, null);
								if (deleteCount > 0) {
									StringBuilder sb = new StringBuilder();
									sb.append("Found album art and updated it for id: ");
									sb.append(id);
									sb.append(" Trying to insert again.");
									retVal &= mContentResolver.insert(ALBUM_ART_URI, initialValues) != null;
								} else {
									retVal = false;
								}
							}
						}
					}
					

				}
				
				// Delete bad Files
				if (!retVal) {
					// Any failure removes the written file so unused images do not pile up;
					// success clears the bad flag again.
					new File(path).delete();
				} else {
					badAlbumIds.delete(album.id);
				}
			} catch (FileNotFoundException ex) {
				retVal = false;
			} catch (IOException e) {
				retVal = false;
			} catch (OutOfMemoryError e) {
				retVal = false;
			} finally {
				if (outstream != null) {
					try {
						outstream.close();
					} catch (IOException e) {}
				}
			}
		}
	    
		return retVal;
    }


       
    /** Moves the album art of oldAlbum to newAlbum and its grouped albums
     * @return true if the album art has been moved
     */    
    public static synchronized boolean moveAlbumArt(final Album oldAlbum, final Album newAlbum, final Context context){
    	// Re-points an existing cover file from oldAlbum to newAlbum and to each album in
    	// newAlbum.tracks, evicting all caches and bad flags for the affected ids. Returns true
    	// only if the old row was deleted and the row for newAlbum was inserted; the grouped
    	// inserts do not change the result.
    	if (oldAlbum != null && newAlbum != null && context != null
    			&& oldAlbum.id != -1 && newAlbum.id != -1) {
    		boolean success = false;
    		try {
	    		// Find Path for Old Album
		    	ContentResolver mContentResolver =  context.getContentResolver();
		    	
		    	Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, oldAlbum.id);
		    	// The file path is read before the row is deleted, since the path is needed for
		    	// the new rows.
		    	String path = getArtPath(uri, context);
		    	
		    	if (path == null) {
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("Did not found any existing album art for id: ");
		    		sb.append(oldAlbum.id);
		    	} else {
		    		// Delete link to old album
		    		int deleteCount = mContentResolver.delete(uri, null, null);
		    		// Caches and the persistent copy of oldAlbum are cleared only once its
		    		// provider row is gone.
		    		if (deleteCount > 0) {
						badAlbumIds.delete(oldAlbum.id);
						
						if (drawableCache != null) {
							drawableCache.remove(oldAlbum.id);
						}
						
						if (artworkCache != null) {
							artworkCache.remove(oldAlbum.id);
						}
						
						AlbumArtworkCache artCache = AlbumArtworkCache.getInstance(context);
						if (artCache != null) {
							artCache.deleteAlbumArtwork(oldAlbum);
						}
		    			
		    			// Insert the new record
		    			final ContentValues values = new ContentValues();
		    			values.put("album_id", newAlbum.id);
		    			values.put("_data", path);
		    			// A failed insert here leaves success false even though the old row is
		    			// already deleted.
		    			Uri result = mContentResolver.insert(ALBUM_ART_URI, values);
		    			if (result != null) {
		    				
		    				// Null entries in the grouped list are skipped; the return value of
		    				// each grouped insert is not checked.
		    				if (newAlbum.tracks != null) {
		    	    			for (Album oldGroupedAlbum : newAlbum.tracks) {
		    	    				StringBuilder sb = new StringBuilder();
		    	    				sb.append("Updating Grouped Album: ");
		    	    				sb.append(oldGroupedAlbum);

		    	    				if (oldGroupedAlbum != null) {
		    	    					
		    	    					badAlbumIds.delete(oldGroupedAlbum.id);
		    	    					
		    	    					if (drawableCache != null) {
		    	    						drawableCache.remove(oldGroupedAlbum.id);
		    							}
		    							
		    							if (artworkCache != null) {
		    								artworkCache.remove(oldGroupedAlbum.id);
		    							}
		    							
		    							if (artCache != null) {
											artCache.deleteAlbumArtwork(oldGroupedAlbum);
										}

		    							final ContentValues gValues = new ContentValues();
		    	    					gValues.put("album_id", oldGroupedAlbum.id);
		    	    					gValues.put("_data", path);
		    	    					mContentResolver.insert(ALBUM_ART_URI, gValues);
		    	    				}
		    	    			}
		    				} else {
		    					StringBuilder sb = new StringBuilder();
		    					sb.append("Found no grouped Album for id: ");
		    			    	sb.append(oldAlbum.id);
		    				}

		    				StringBuilder sb = new StringBuilder();
		    	    		sb.append("oldAlbum.grouped size: ");
		    	    		sb.append(oldAlbum.getChildCount());
		    	    		
		    	    		sb = new StringBuilder();
		    	    		sb.append("newAlbum.grouped size: ");
		    	    		sb.append(newAlbum.getChildCount());
		    	    		
		    	    		success = true;
		    	    	} 
						
		    		} else {
		    			StringBuilder sb = new StringBuilder();
			    		sb.append("Did not found any existing album art for id: ");
			    		sb.append(oldAlbum.id);
		    		}
		    	}
	    	} catch (SQLException e) {
	    		
	    	} catch (Exception e) {
	    		AppUtils.logException(e);
	    		success = false;
	    	}
	    	return success;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Returns true if the file already exists, or creates it and its parent directories. It first
     * requires that the top-level directory of the path exists.
     */
    private static boolean ensureFileExists(final String path) {
            File file = new File(path);
            if (!file.exists()) {
                    // For /storage/emulated/0/albumthumbs/123 the search starts after the leading
                    // slash, finds the next slash, and checks that /storage exists.
                    int last = path.indexOf('/', 1);
                    if (last <= 0) {
                            return false;
                    }
                    String dirPath = path.substring(0, last);
                    if (!new File(dirPath).exists()) {
                            return false;
                    }

                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                            parent.mkdirs();
                    }

                    try {
                            return file.createNewFile();
                    } catch (IOException e) {
                            return false;
                    }
            }
            // An existing file is reported as ready without any check of whether it can be
            // written.
            return true;
    }
    
    /** Returns the real path of an Album Art uri, or null if not found */
    private static String getArtPath(final Uri albumArtUri, final Context context) {
    	// Reads the _data column of the first row at the uri; returns null when there are no rows,
    	// when the query returns null, or on any other exception.
    	String path = null;
    	Cursor albumCursor = null;
		try {
			String[] proj = { "_data" };
			ContentResolver mContentResolver = context.getContentResolver();
			albumCursor = mContentResolver.query(albumArtUri, proj, null, null, null);
			
			// The cursor is closed on the normal paths; on an exception after the query it is not
			// closed here.
			if (albumCursor.getCount() == 0) {
				albumCursor.close();
				return path;
			}
			
			albumCursor.moveToFirst();
			path = albumCursor.getString(albumCursor.getColumnIndexOrThrow(proj[0]));
			
			albumCursor.close();
			
		} catch (Exception e) {
			path = null;
		}
		return path;
    }
    
	/**
	 * Deletes the cover file and provider row of album, optionally strips embedded artwork from
	 * its tracks, evicts every cache for it, then recurses into album.tracks. Returns false if the
	 * album has no art path or anything throws, including a null album or context.
	 */
	public static boolean deleteAlbumArt(final Album album, final Context context, 
    		final boolean removeTrackArt) {
		boolean deleted = false;
		try {
			ContentResolver resolver = context.getContentResolver();
			
			Uri uri = ContentUris
					.withAppendedId(ALBUM_ART_URI, album.id);
			
			String path = getArtPath(uri, context);
			
			// The dark color is dropped even when no art exists and the method returns early.
			removeCachedColor(album.id);
			
			// Without a provider path nothing is deleted, and grouped albums in album.tracks are
			// not visited.
			if (path == null) {
				return deleted;
			} 
			
			// Delete physical file
			new File(path).delete();
			
			// Try to remove cover of tracks
			if (removeTrackArt) {
				// Tracks are looked up by this album's id and rewritten in place through
				// jaudiotagger; errors for a single track are ignored so the rest are still
				// processed.
				List<Track> tracks = AlbumHelper.getTracksByAlbumId(album.id, context);
				
				if (tracks != null && !tracks.isEmpty()) {
					for (Track trackToProcess : tracks) {
						try {
							AudioFile f = AudioFileIO.read(trackToProcess.getFile());
							if (f != null) {
			        			Tag tag = f.getTag();
			        			if (tag != null) {
			        				// Removing the artwork field changes only the in-memory tag;
			        				// commit writes it back to the audio file.
			        				tag.deleteArtworkField();
			        				f.commit();
			        			}
			        		}
						} catch (Throwable e) {

						}
					}
				}
			}
			
			// Delete link to artwork
			if (resolver.delete(uri, null, null) > 0) {
				// The bad flag is cleared only when a provider row was actually removed, but
				// caches are evicted regardless.
				badAlbumIds.delete(album.id);
			}
			
			if (drawableCache != null) {
				drawableCache.remove(album.id);
			}
			
			if (artworkCache != null) {
				artworkCache.remove(album.id);
			}
			
			AlbumArtworkCache artCache = AlbumArtworkCache.getInstance(context);
			if (artCache != null) {
				artCache.deleteAlbumArtwork(album);
			}
			
			// Grouped albums are deleted recursively with the same flag; their results do not
			// change this call's return value.
			if (album.tracks != null) {
				for (Album a : album.tracks) {
					deleteAlbumArt(a, context, removeTrackArt);
				}
			}
			
			// true means the file and cache steps ran without throwing, even if the provider
			// delete removed no rows.
			deleted = true;
        } catch (Throwable e) {
        	AppUtils.logException(e);  
        	deleted = false;
        } 
		return deleted;
    }
}
