package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A class for Database-storage of CachedImages
 * for caching images downloaded from the internet, etc.
 * Provides convenient storage interface to be used with
 * the artist image cache.
 */
@SuppressLint("NewApi")
public final class CachedImage implements Serializable {
	
	/** The size used to fetch this CachedImage into its file */
	private int size;
	/** The URL of this CachedImage */
	public String url;
	/** The name of the artist / album / radio-station etc. this CachedImage is primarily connected to */
	public String title;
	/** A alternatively name of the artist / album / radio-station etc. this CachedImage is primarily connected to */
	public String albumName;
	/** The URL of the image source */
	public String sourceUrl;
	/** The file path pointing to the file this CachedImage represents in the internal storage */
	public String internalPath;
	/** The file path pointing to the file this CachedImage represents in the external storage */
	public String externalPath;
	
	/**
	 * The path argument becomes internalPath. Note that title comes before path here, which
	 * differs from the field order.
	 */
	public CachedImage(int size, String title, String path, String url, String sourceUrl, String albumName, String externalPath) {
		this.size = size;
		this.title = title;
		this.internalPath = path;
		this.externalPath = externalPath;
		this.url = url;
		this.sourceUrl = sourceUrl;
		this.albumName = albumName;
	}
	
	public CachedImage(){}
	
	/**
	 * Shared by every decodeSafely call. RGB_565 uses 2 bytes per pixel instead of 4 and drops
	 * alpha. inMutable is only set on Honeycomb and later.
	 */
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inDither = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		if(AppUtils.hasHoneycomb) decodeOptions.inMutable = true;
	}

	
	
	/**
	 * Decodes externalPath at full size (inSampleSize 1) and lets AlbumArt.applyReusableBitmap
	 * offer an existing bitmap to decode into. Returns null when the path is null, when decoding
	 * fails, or on any Exception or OutOfMemoryError. An OutOfMemoryError also clears caches, with
	 * no retry.
	 */
	public final Bitmap decodeExternalFile() {
		Bitmap b = null;
		try {
			if(externalPath != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding into a reused bitmap through options.inBitmap requires a mutable
				// target.
				options.inMutable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = 1; 
				// Bounds-only pass: nothing is allocated, but outWidth, outHeight and outMimeType
				// are filled in before applyReusableBitmap sees the options.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(externalPath, options);
				
				options.inJustDecodeBounds = false;
				AlbumArt.applyReusableBitmap(options);
				b = BitmapFactory.decodeFile(externalPath, options);
				if(b != null)
					return b;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			AppUtils.clearCachesAndGc();
		}
		return null;
    }
	
	/**
	 * Same steps and null rules as decodeExternalFile, applied to internalPath.
	 */
	public final Bitmap decodeInternalFile() {
		Bitmap b = null;
		try {
			if(internalPath != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = 1; 
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(internalPath, options);
				
				options.inJustDecodeBounds = false;
				AlbumArt.applyReusableBitmap(options);
				b = BitmapFactory.decodeFile(internalPath, options);
				if(b != null)
					return b;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			AppUtils.clearCachesAndGc();
		}
		return null;
    }
	
	/**
	 * Loads internal image as Bitmap if it exists
	 * @return The bitmap or null
	 */
	public final Bitmap loadInternalBitmap() {
		if(internalPath != null) {
			Bitmap b = decodeSafely(internalPath);
			if(b != null)
				return b;
		}
		return null;
	}
	
	public final Bitmap loadExternalBitmap() {
		if(externalPath != null) {
			Bitmap b = decodeSafely(externalPath);
			if(b != null)
				return b;
		}
		return null;
	}
	
	/**
	 * Helper method to try decode a JPG-file into Bitmap
	 * @param p	The path
	 * @return The bitmap or null
	 */
	private static Bitmap decodeSafely(String p) {
		Bitmap b = null;
		// Paths holding the NO_IMAGE marker never reach the decoder, so they always yield null.
		if(!p.contains("NO_IMAGE")) {
			try {
				b = BitmapFactory.decodeFile(p, decodeOptions);
			} catch (Exception ex) {
			} catch (OutOfMemoryError ex) {
				AppUtils.clearCachesAndGc();
			}
		}
		return b;
	}
	
	/**
	 * Writes the bitmap as JPEG into the thumbnails directory, named by the current millisecond
	 * time, and falls back to the absolute title hash as the name. The written path goes into
	 * ci.externalPath. Returns false and leaves ci unchanged for a null or empty title, a null or
	 * recycled bitmap, a missing directory, or both writes failing. Synchronized on the class
	 * together with saveToInternalCache.
	 */
	public static synchronized boolean saveToExternalCache(Bitmap bitmap, CachedImage ci, Context c) {
		boolean success = true;
		if(ci.title != null && ci.title.length() != 0) {
			if(bitmap != null && !bitmap.isRecycled()) {
				File dir = null;
				try {
					dir = AppUtils.getThumbnailsDirectory(c);
				} catch (Throwable e) {
					AppUtils.logException(e);
				}
				if(dir != null) {
					try {
						String path = dir.getAbsolutePath()+File.separator;
						String filename = String.valueOf(System.currentTimeMillis());
		    			path = path+filename+".jpeg";
		    			
		    			boolean savedExt = writeJpeg(bitmap, path);
		    			if(!savedExt) {
		    				//MEDIA STORAGE finns inte
		    				new StringBuilder("Error while saveBitmapToCache couldnt save to external cache with title: ").append(ci.title);
		    				// This fallback name depends only on the title, so a later save for
		    				// the same title overwrites the file.
		    				String fName = dir.getAbsolutePath()+File.separator+Math.abs(ci.title.hashCode())+".jpeg";
		    				savedExt = writeJpeg(bitmap, fName);
		    				if(savedExt) {
		    					ci.externalPath = fName;
		    				} 
		    				else 
		    					success = false;
		    			} else {
		    				ci.externalPath = path;
		    			}
					} catch (Exception e) {
		    			new StringBuilder("Error while saveBitmapToCache, title: ").append(ci.title);
		    			success = false;
		    		}
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}

		return success;
	}
	
	/**
	 * Saves a Bitmap to the Cache dir for internal storage and set the CachedImage object paths accordingly.
	 * @param bitmap	The bitmap resource
	 * @param ci	The CachedImage to save info about
	 * @param c	Context for access to file storage
	 * @return	True if saved, false otherwise.
	 */
    public static synchronized boolean saveToInternalCache(Bitmap bitmap, CachedImage ci, Context c) {
    	boolean success = true;
		
		if(ci.title != null && ci.title.length() != 0) {
			if(bitmap != null && !bitmap.isRecycled()) {
				
				File artistDir = null;
				try {
					artistDir = AppUtils.getArtistsDirectory();
				} catch (Throwable e) {
					AppUtils.logException(e);
				}

				if(artistDir != null) {
					//  /artists directory is available
					try {
						String path = artistDir.getAbsolutePath()+File.separator;
						String filename = String.valueOf(System.currentTimeMillis());
		    			path = path+filename+".jpeg";
		    			
		    			boolean savedExt = writeJpeg(bitmap, path);
		    			if(!savedExt) {
		    				//MEDIA STORAGE finns inte
		    				new StringBuilder("Error while saveBitmapToCache couldnt save to external cache with title: ").append(ci.title);
		    				String fName = artistDir.getAbsolutePath()+File.separator+Math.abs(ci.title.hashCode())+".jpeg";
		    				savedExt = writeJpeg(bitmap, fName);
		    				if(savedExt) {
		    					ci.internalPath = fName;
		    				} 
		    				else 
		    					success = false;
		    			} else {
		    				ci.internalPath = path;
		    			}
					} catch (Exception e) {
		    			new StringBuilder("Error while saveBitmapToCache, title: ").append(ci.title);
		    			success = false;
		    		}
				} else {
					//KOLLA PRIVATE STORAGE
					
					final File mitt = c.getExternalCacheDir();
					// Reached only when the artists directory is unavailable. getExternalCacheDir
					// returns null when external storage is not mounted.
					if(mitt != null) {
						try {
							// Only this branch uses the raw title as a file name. The
							// canonical-path check rejects titles such as "../x" that would
							// resolve outside the cache directory. A rejected or failed name falls
							// back to the title hash.
							String fName = mitt.getAbsolutePath()+File.separator + ci.title + ".jpeg";
							boolean savedIntroName = isInsideDirectory(mitt, new File(fName)) && writeJpeg(bitmap, fName);
							if(!savedIntroName) {
								new StringBuilder("Error while saveBitmapToCache couldnt save to Internal cache with title: ").append(ci.title);
					    		int hashCode = Math.abs(ci.title.hashCode());
				    			String fName1 = mitt.getAbsolutePath()+File.separator + hashCode + ".jpeg";
								boolean saved = writeJpeg(bitmap, fName1);
				    			if(saved)
				    				ci.internalPath = fName1;
				    			else {
				    				new StringBuilder("Error while saveBitmapToCache couldnt save to Internal cache with hashCode: ").append(ci.title.hashCode());
				    				success = false;
				    			}
							} else {
								ci.internalPath = fName;
							}
						} catch (Exception ex) {
							success = false;
						}
					} else {
						success = false;
					}
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}
	    
	
    /**
     * This will delete all files associated with this CachedImage to free memory. <br/>
     * Use with caution as this will make the cache invalid if only one of the other files are deleted. 
     */
    public final boolean deleteFiles() {
    	// The result reflects only the external file. It is true if that file was deleted or did
    	// not exist, and false if externalPath is null or the delete failed. The internal delete
    	// result is ignored.
    	boolean deletedEither = true;
    	// When sourceUrl equals internalPath, the internal file is left in place and only the
    	// external file is removed. The result is then true only if that file had a nonzero
    	// length.
    	if(sourceUrl != null && internalPath != null && sourceUrl.equals(internalPath)) {
    		deletedEither = deleteExternalAndGetSize() > 0l;
    	} else {
    		try {
    			if(internalPath != null) {
    				File f = new File(internalPath);
					if(f.exists())
						f.delete();
    			}
    		} catch (Exception ig) {}
    		try {
    			if(externalPath != null) {
    				File f = new File(externalPath);
					if(f.exists())
						deletedEither = f.delete();
    			} else {
    				deletedEither = false;
    			}
    		} catch (Exception ig) {
    			deletedEither = false;
    		}
    	}
    	
    	return deletedEither;
    }
    
    /**
     * This will delete all files associated with this CachedImage to free memory. <br/>
     * Use with caution as this will make the cache invalid if only one of the other files are deleted. 
     * @return The size of the deleted filed (both internal and external) in bytes.
     */
    public final long deleteAndGetSize() {
    	// File.length() is 0 for a missing file, so absent files add nothing. Sizes are read
    	// before deleting and stay counted even if the delete fails.
    	long size = 0l;
    	if(sourceUrl != null && internalPath != null && sourceUrl.equals(internalPath)) {
    		size = deleteExternalAndGetSize();
    	} else {
    		try {
    			if(internalPath != null) {
    				File f = new File(internalPath);
					size += f.length();
					f.delete();
    			}
    		} catch (Exception ig) {}
    		
    		try {
    			if(externalPath != null) {
    				File f = new File(externalPath);
					size += f.length();
					f.delete();
    			}
    		} catch (Exception ig) {}
    	}
    	
    	return size;
    }
    
    private long deleteExternalAndGetSize() {
    	long size = 0l;
    	try {
			if(externalPath != null) {
				File f = new File(externalPath);
				size += f.length();
				f.delete();
			}
		} catch (Exception ig) {}
    	return size;
    }
	
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
	 * separator keeps a sibling such as /cache-other from matching /cache.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if(!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	private static boolean writeJpeg(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
    		out = new FileOutputStream(path);
    		// JPEG quality 75 of 100.
    		boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
    		out.close();
    		out = null;
    		return ok;
		} catch (Exception ex){
			return false;
		} finally {
			if(out != null) {
				try { out.close(); } catch (IOException ig) {}
			}
		}
	}
	
	/**
	 * url and sourceUrl get the same value, and title is the artist name passed in. ImageLoader
	 * passes its densityDpi as sizeNameId.
	 */
	public static CachedImage fromApiAlbum(fm.last.api.c info, int sizeNameId, String artistName) {
		CachedImage ci = new CachedImage();
		ci.title = artistName;
		ci.sourceUrl = ci.url = info.b(sizeNameId);
		ci.albumName = info.b.a;
		return ci;
	}
    
}
