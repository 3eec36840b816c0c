/*
 * Caches album artwork as JPEG files in the app's external cache directory and records their paths
 * in a SQLite table keyed by media store album id, with a grid-size path and a small-size path on
 * each row. The save methods first write the bitmap to a new file. They then either update the
 * matching row, deleting the file it pointed to before, or insert a new row. The delete methods
 * remove the files named by the matching rows before removing the rows. Writers and deleters all
 * lock on the shared thumbnailOptions object, while the two artwork getters and getAllAlbumIds
 * query and decode without that lock.
 */
package com.ixvivio.bpcommon.storage;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlbumArtworkCache extends SQLiteOpenHelper {
	/**
	 * Declared volatile so the unlocked first check in getInstance sees a fully built instance
	 * published by another thread.
	 */
	private static volatile AlbumArtworkCache instance;
	@Nullable
	public static AlbumArtworkCache getInstance(Context context)
	{
		// getReadableDatabase can create or open the database file. A closed database makes a new
		// instance replace the old one. A failed open yields null instead of an exception.
		try {
			if(instance==null || !instance.getReadableDatabase().isOpen())
			synchronized (AlbumArtworkCache.class) {
				// The context is only needed to build a new instance; when an open instance
				// already exists, the lock is never entered and a null context is never checked.
				if(context == null)
				{
					return null;
				} else if(instance == null || !instance.getReadableDatabase().isOpen()){
					// Only the application context is kept, so the singleton does not hold on to
					// an Activity.
					instance = new AlbumArtworkCache(context.getApplicationContext());
				}
			}
		} catch (SQLiteException e) {
			return null;
		}
		return instance;
	}

	private String tag = "AlbumSQL";
	/** Keeps the names of files written in the same millisecond apart. */
	private static final AtomicInteger fileCounter = new AtomicInteger();

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "AlbumArtworkImages";

	// Images table name
	private static final String TABLE_IMAGES = "artworkimages";

	// Images Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * This lookup column is not declared unique. The getters and the save methods read only the
	 * first matching row, while deleteByAlbumId and deleteAlbumArtworkAndGetSize walk every
	 * matching row.
	 */
	private static final String KEY_MEDIASTORE_ALBUM_ID = "mediastorealbumId";
	/**
	 * Holds an absolute file path, or null when that size was never saved for the row; for
	 * example, a row created by saveSmallArtwork has a null grid path.
	 */
	private static final String COLUMN_GRID = "gridpath";
	private static final String COLUMN_SMALL = "smallpath";
	
	/**
	 * Besides configuring small decodes, this object is the lock that every save and delete method
	 * synchronizes on, so file writes and row changes from different threads do not interleave.
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private static final BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();
	private static final BitmapFactory.Options gridOptions = new BitmapFactory.Options();
	static{
		thumbnailOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		thumbnailOptions.inDither = true;
		
		gridOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		gridOptions.inDither = true;
		// On Honeycomb and later, grid decodes produce mutable bitmaps at full resolution, since a
		// sample size of 1 means no downscaling.
		if(AppUtils.hasHoneycomb){
			gridOptions.inMutable = true;
			gridOptions.inSampleSize = 1;
		}
	}
	
	/**
	 * Null when the external cache directory is unavailable. writeBitmapToFile then returns null,
	 * so every save returns false, while reads of rows that already exist still work.
	 */
	private final @Nullable String cacheDirectory;
	/**
	 * The bitmap dimensions of these two default images set the target sizes of the thumbnails
	 * that saveAlbumArtwork cuts.
	 */
	private BitmapWrapperDrawable smallSize;
	private BitmapWrapperDrawable gridSize;
	
	private AlbumArtworkCache(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		smallSize = DefaultImages.getSmallAlbumImage(context);
		gridSize = DefaultImages.getGridAlbumImage(context);

		File cacheDir = null;
		try{
			// getExternalCacheDir returns null when external storage is not available; the catch
			// also covers anything it throws.
			cacheDir = context.getExternalCacheDir();
		} catch (Throwable e) {
            // ignored
		}
		if(cacheDir != null)
			cacheDirectory = cacheDir+File.separator;
		else
            cacheDirectory = null;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an alias for the SQLite rowid, and updates address rows by it; the album id column
		// carries no unique constraint.
		String CREATE_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_MEDIASTORE_ALBUM_ID + " INTEGER,"
				+ COLUMN_GRID + " TEXT,"
				+ COLUMN_SMALL + " TEXT" + ")";
		db.execSQL(CREATE_IMAGES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			String tag = "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion;
		} catch (android.database.SQLException e) {
			Crashlytics.logException(e);
		} 
	}
	
	public final boolean clearAll()
	{
		// Holding the write lock means no save can add a row between the file deletion pass and
		// the DELETE statement.
		synchronized(thumbnailOptions){
			try{
				SQLiteDatabase db = this.getReadableDatabase();
				// Remove all files
				Cursor fileCursor = db.query(TABLE_IMAGES,
	            		new String[] { COLUMN_GRID, COLUMN_SMALL },
	            		null, null, null, null, null, null);
				if(fileCursor != null)
					fileCursor.moveToFirst();
				
				if(fileCursor.getCount() != 0)
				{
					do{
						String path = fileCursor.getString(0);
						if(path != null)
						{
							File file = new File(path);
							file.delete();
						}
						
						String path2 = fileCursor.getString(1);
						if(path2 != null)
						{
							File file2 = new File(path2);
							file2.delete();
						} 
					} while(fileCursor.moveToNext());
				}
				fileCursor.close();
				
				// Rows are removed only after their files. If an exception is thrown partway, the
				// method returns false; files deleted so far stay deleted, but the rows remain.
				db.execSQL("DELETE FROM " + TABLE_IMAGES);
				return true;
			} catch(Exception e){
				return false;
			}
		}
	}
	
	/**
	 * Stores the bitmap at its own size, with no scaling, and fills only the small column; an
	 * existing row keeps its grid path, and a new row gets a null grid path.
	 */
	public final boolean saveSmallArtwork(int mediaStoreId, Bitmap art)
	{	
		if(mediaStoreId == -1 || art == null || art.isRecycled()) return false;
		try {
			boolean result = false;
			synchronized (thumbnailOptions) {
				String smallpath = writeBitmapToFile(art);
				if(smallpath == null) return false;
				
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor albumCursor = db.query(TABLE_IMAGES,
			            		new String[] { KEY_ID, COLUMN_SMALL },
			            		KEY_MEDIASTORE_ALBUM_ID + "=?",
			            		new String[] { String.valueOf(mediaStoreId) },
			            		null, null, null, null);
				if(albumCursor != null)
					albumCursor.moveToFirst();

		            if(albumCursor.getCount() != 0)
		            {
		            	// Only the first matching row is updated. Its old small file is deleted
		            	// before the row is pointed at the new one.
		            	int id = albumCursor.getInt(0);
		            	// Delete old file artworks
						 String path2 = albumCursor.getString(1);
						 if(path2 != null){
							File file = new File(path2);
							file.delete();
						 }
						
						albumCursor.close();
						ContentValues values = new ContentValues();
						values.put(COLUMN_SMALL, smallpath);

						// updating row
						result = db.update(TABLE_IMAGES, values, KEY_ID + " =?", new String[] { String.valueOf(id) }) > 0; 
			         } else {
						albumCursor.close();
						ContentValues values = new ContentValues();
						values.put(KEY_MEDIASTORE_ALBUM_ID, mediaStoreId);
						values.put(COLUMN_SMALL, smallpath);
		            	
						if (db.insert(TABLE_IMAGES, null, values) != -1)
							result = true;
		            }
			}
			return result;
		}  catch (Exception e) {
			Crashlytics.logException(e);
		} 
		return false;
	}
	
	/**
	 * Save grid size album art
	 */
	public final boolean saveGridArtwork(int mediaStoreId, Bitmap gridArt)
	{	
		if(mediaStoreId == -1 || gridArt == null || gridArt.isRecycled()) return false;
		try {
			boolean result = false;
			synchronized (thumbnailOptions) {
				String gridpath = writeBitmapToFile(gridArt);
				
				if(gridpath == null ) return false;
				// SQL stuffs
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor albumCursor = db.query(TABLE_IMAGES,
			            		new String[] { KEY_ID, COLUMN_GRID },
			            		KEY_MEDIASTORE_ALBUM_ID + "=?",
			            		new String[] { String.valueOf(mediaStoreId) },
			            		null, null, null, null);
				if(albumCursor != null)
					albumCursor.moveToFirst();

		            if(albumCursor.getCount() != 0)
		            {
		            	int id = albumCursor.getInt(0);
		            	// Delete old file artworks
		            			 String path = albumCursor.getString(1);
								 if(path != null){
									File file = new File(path);
									file.delete();
								 }
								 
						albumCursor.close();
						ContentValues values = new ContentValues();
						values.put(COLUMN_GRID, gridpath);

						// updating row
						result = db.update(TABLE_IMAGES, values, KEY_ID + " =?", new String[] { String.valueOf(id) }) > 0; 
			         } else {
						albumCursor.close();
						ContentValues values = new ContentValues();
						values.put(KEY_MEDIASTORE_ALBUM_ID, mediaStoreId);
						values.put(COLUMN_GRID, gridpath);
		            	
						if (db.insert(TABLE_IMAGES, null, values) != -1)
							result = true;
		            }
			}
			return result;
		}  catch(SQLException e){
		} catch (Exception e) {
			Crashlytics.logException(e);
		} 
		return false;
	}
	/**
	 * Save art for the given album and add/update it in the database.
	 * Writes the art in grid and small size to file and stores the paths
	 * for the album and its sub albums as well.
	 * @param album
	 * @return always false
	 */
	public final boolean saveAlbumArtwork(Album album, Bitmap art)
	{	
		if(album == null || album.id == -1 || art == null || art.isRecycled()) return false;
		try {
			synchronized (thumbnailOptions) {
				// extractThumbnail scales the art to cover the target and crops the centre. For
				// example, 1000x600 art for a 200x200 default is scaled to about 333x200, and the
				// middle 200x200 is kept.
				Bitmap gridThumb = ThumbnailUtils.extractThumbnail(art,  gridSize.bitmap.getWidth(), gridSize.bitmap.getHeight());
				String gridpath = writeBitmapToFile(gridThumb);
				if(gridpath == null) return false;
				
				Bitmap smallThumb = ThumbnailUtils.extractThumbnail(art, smallSize.bitmap.getWidth(), smallSize.bitmap.getHeight());
				String smallpath = writeBitmapToFile(smallThumb);
					
				if(smallpath == null) return false;
				// SQL stuffs
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor albumCursor = db.query(TABLE_IMAGES,
			            		new String[] { KEY_ID, COLUMN_GRID, COLUMN_SMALL },
			            		KEY_MEDIASTORE_ALBUM_ID + "=?",
			            		new String[] { String.valueOf(album.id) },
			            		null, null, null, null);
				if(albumCursor != null)
					albumCursor.moveToFirst();

				boolean result = false;
		            if(albumCursor.getCount() != 0){
		            	int id = albumCursor.getInt(0);
		            	// Delete old file artworks
           			
		            	try{
			            	String path = albumCursor.getString(1);
							 if(path != null){
								File file = new File(path);
								file.delete();
							 }
						} catch(Exception e2){}
		            	try{
							 String path2 = albumCursor.getString(2);
							 if(path2 != null){
								File file = new File(path2);
								file.delete();
							 }
						} catch(Exception e2){}
								 
						albumCursor.close();
						ContentValues values = new ContentValues();
						// Rewriting the album id keeps the value the row already has; only the two
						// paths change.
						values.put(KEY_MEDIASTORE_ALBUM_ID, album.id);
						values.put(COLUMN_GRID, gridpath);
						values.put(COLUMN_SMALL, smallpath);

						// updating row
						result = db.update(TABLE_IMAGES, values, KEY_ID + " =?", new String[] { String.valueOf(id) }) > 0; 
			         } else {
						albumCursor.close();
						ContentValues values = new ContentValues();
						values.put(KEY_MEDIASTORE_ALBUM_ID, album.id);
						values.put(COLUMN_GRID, gridpath);
						values.put(COLUMN_SMALL, smallpath);
		            	
						if (db.insert(TABLE_IMAGES, null, values) != -1){
							result = true;
						}
		            }
	            
	            // Sub-albums are processed only when the parent row was written. The same two
	            // thumbnails are reused, so each sub-album gets files identical to the parent's.
	            if(result){
	            	if(album.tracks != null && !album.tracks.isEmpty()){
	            		// Every sub-album row gets its own copies of the two files, so deleting the
	            		// files of one row leaves the others intact. Insert and update results for
	            		// sub-albums are ignored.
	            		for(Album subAlbum : (List<Album>) album.tracks){
	            			if(subAlbum == null) continue;
	            			String subGridpath = writeBitmapToFile(gridThumb);
	            			if(subGridpath == null) continue;
	            			String subSmallpath = writeBitmapToFile(smallThumb);
	            			if(subSmallpath == null){
	            				// If the small copy fails, the grid copy just written is removed,
	            				// so no grid file is left without a row pointing to it.
	            				new File(subGridpath).delete();
	            				continue;
	            			}
	            			Cursor albumCursor2 = db.query(TABLE_IMAGES,
		        		            		new String[] { KEY_ID, COLUMN_GRID, COLUMN_SMALL },
		        		            		KEY_MEDIASTORE_ALBUM_ID + "=?",
		        		            		new String[] { String.valueOf(subAlbum.id) },
		        		            		null, null, null, null);
	        				if(albumCursor2 != null)
	        					albumCursor2.moveToFirst();
	        					
	        			            // Like the parent row, only the first row matching the
	        			            // sub-album id is replaced, and its previous files are deleted
	        			            // first.
	        			            if(albumCursor2.getCount() != 0){
	        		            	int id = albumCursor2.getInt(0);
	        		            	// Delete old file artworks
		        		            try{
		        		            	String path = albumCursor2.getString(1);
		        						 if(path != null){
		        							File file = new File(path);
		        							file.delete();
		        						 }
		        					} catch(Exception e2){}
		        		            try{
		        	            		String path2 = albumCursor2.getString(2);
		            					 if(path2 != null){
		            						File file = new File(path2);
		            						file.delete();
		            					 }
		        					} catch(Exception e2){}
	        			            albumCursor2.close();
	        						ContentValues values = new ContentValues();
	        						values.put(KEY_MEDIASTORE_ALBUM_ID, subAlbum.id);
	        						values.put(COLUMN_GRID, subGridpath);
	        						values.put(COLUMN_SMALL, subSmallpath);

	        						// updating row
	        						db.update(TABLE_IMAGES, values, KEY_ID + " =?", new String[] { String.valueOf(id) }); 
	        			         } else {
	        			            albumCursor2.close();
	        						ContentValues values = new ContentValues();
	        						values.put(KEY_MEDIASTORE_ALBUM_ID, subAlbum.id);
	        						values.put(COLUMN_GRID, subGridpath);
	        						values.put(COLUMN_SMALL, subSmallpath);
	        		            	
	        						db.insert(TABLE_IMAGES, null, values);
	        		            }
	            		}
	            	}
	            	
	            } 
			}
		}  catch (Exception e) {
			Crashlytics.logException(e);
		} 
		return false;
	}
	
	/**
	 * Delete art for the given album from database and delete its image files
	 */
	private boolean deleteByAlbumId(int albumId)
	{
		// This lock is reentrant, so deleteAlbumArtwork can call this method while already holding
		// the same monitor.
		synchronized (thumbnailOptions) {
			try {
				SQLiteDatabase db = this.getReadableDatabase();
				
				Cursor fileCursor = db.query(TABLE_IMAGES,
			            		new String[] { COLUMN_GRID, COLUMN_SMALL },
			            		KEY_MEDIASTORE_ALBUM_ID + "=?",
			            		new String[] { String.valueOf(albumId) },
			            		null, null, null, null);
	            if(fileCursor != null)
	            	fileCursor.moveToFirst();
	            
	            // Every row with this album id is visited, so duplicate rows have all of their
	            // files removed before the single DELETE clears them.
	            if(fileCursor.getCount() != 0)
	            {
	            	do{
						String path = fileCursor.getString(0);
						if(path != null)
						{
							File file = new File(path);
							file.delete();
						}
						
						String path2 = fileCursor.getString(1);
						if(path2 != null)
						{
							File file2 = new File(path2);
							file2.delete();
						} 
					} while(fileCursor.moveToNext());
	            }     	
				fileCursor.close();
				// Returns true when at least one row was removed; a missing album gives false.
				return db.delete(TABLE_IMAGES, KEY_MEDIASTORE_ALBUM_ID + " =?",
						new String[] { String.valueOf(albumId) }) > 0;
			} catch (Exception e) {
				return false;
			} 
		}
	}
	
	/**
	 * Get grid sized album artwork for the given album
	 * @param mediaStoreId
	 * @return the cached art, or null if none
	 */
	public final Bitmap getGridArtwork(int mediaStoreId)
	{
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Reads the grid path of the first row with this album id; a missing row or a null
			// path both give null.
			Cursor bitmapCursor = db.query(TABLE_IMAGES, new String[] { COLUMN_GRID }, KEY_MEDIASTORE_ALBUM_ID + "=?",
					new String[] { String.valueOf(mediaStoreId) }, null, null, null, null);

			Bitmap result  = null;
			if(bitmapCursor != null)
				bitmapCursor.moveToFirst();
			
			// No image available.
			if (bitmapCursor.getCount() == 0)
			{
				bitmapCursor.close();
				return null;
			}
			
			String path = bitmapCursor.getString(0);
			bitmapCursor.close();
			if(path == null){
				return null;
			} else if (!AppUtils.hasHoneycomb) {
				// Before Honeycomb, the file is decoded directly with the shared grid options.
				result = BitmapFactory.decodeFile(path, gridOptions); 
			} else {
				final BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            options.inSampleSize = 1;
	            options.inJustDecodeBounds = true;
	            
	            // inJustDecodeBounds set to true, so decoding this returns null. All we really want here is the outWidth and outHeight
	            options.inDither = true;
	            // This pass reads only the image header, filling options.outWidth and
	            // options.outHeight without allocating pixels.
	            BitmapFactory.decodeFile(path, options);
	           
	            options.inJustDecodeBounds = false;	             
	            AlbumArt.applyReusableBitmap(options);
	            
	            // Decode with the shared grid options
	            result = BitmapFactory.decodeFile(path, gridOptions); 

			}
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Get small sized album artwork for the given album
	 * @param mediaStoreId
	 * @return the cached art, or null if none
	 */
	public final Bitmap getSmallArtwork(int mediaStoreId)
	{
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor bitmapCursor = db.query(TABLE_IMAGES, new String[] { COLUMN_SMALL }, KEY_MEDIASTORE_ALBUM_ID + "=?",
					new String[] { String.valueOf(mediaStoreId) }, null, null, null, null);

			Bitmap result  = null;
			if(bitmapCursor != null)
				bitmapCursor.moveToFirst();
			
			// No image available.
			if (bitmapCursor.getCount() == 0)
			{
				bitmapCursor.close();
				return null;
			}
			
			String path = bitmapCursor.getString(0);
			bitmapCursor.close();
			if(path == null){
				return null;
			} else {
				// decodeFile returns null when the file is missing or cannot be decoded, so a row
				// whose file has been removed yields null.
				result = BitmapFactory.decodeFile(path, thumbnailOptions); 
			} 
			return result;
		}
		catch(OutOfMemoryError e){
            // Only out-of-memory errors are logged; every other failure returns null silently.
            AppUtils.logException(e);
			return null;
		} 
		catch (Throwable e) {
			return null;
		}
	}
	
	private String writeBitmapToFile(Bitmap bitmap)
	{
		if(bitmap == null || bitmap.isRecycled() || cacheDirectory == null) return null;
		// Each file is named by the current millisecond and a counter, so two writes in the same
		// millisecond still get different paths.
		String s = cacheDirectory + System.currentTimeMillis() + "_" + fileCounter.getAndIncrement();
		
			 try {
				 FileOutputStream fos = new FileOutputStream(s);
				// Quality 90 JPEG. The stream is closed on both branches, and a failed encode
				// gives null, so the caller treats the save as failed.
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)){
					fos.close();
					return s;
				} else {
					fos.close();
					return null;
				}
			 }
			 catch (Exception e)
			 {
				 // Any I/O failure, such as an unwritable directory, yields null, just like a
				 // failed encode.
				 return null;
			 }
	}
	
	/**
	 * Delete the cache for the given album and it's sub-title(s) (if any),
	 * incl delete from database and delete image files
	 * @param album
	 */
	public final void deleteAlbumArtwork(Album album)
	{
		if(album == null) return;
		// Holding the write lock across all deletes makes the album and its tracks disappear
		// together with respect to concurrent saves.
		synchronized (thumbnailOptions) {
			deleteByAlbumId(album.id);
			if(album.tracks != null){
				// Each track is treated as an Album with its own id, so the rows written for
				// sub-albums by saveAlbumArtwork are removed as well; per-track results are
				// ignored.
				for(Album track: (List<Album>) album.tracks)
					deleteByAlbumId(track.id);
			}
		}
	}

    /**
     * Delete the cache for the given album, incl delete from database and delete image files
     *
     * @return bytes of deleted files plus the number of removed rows
     */
    public final long deleteAlbumArtworkAndGetSize(int mediaStoreID)
    {
        synchronized (thumbnailOptions) {
            long bytesRemoved = 0L;
            try {
                SQLiteDatabase db = this.getReadableDatabase();

                Cursor fileCursor = db.query(TABLE_IMAGES,
                        new String[] { COLUMN_GRID, COLUMN_SMALL },
                        KEY_MEDIASTORE_ALBUM_ID + "=?",
                        new String[] { String.valueOf(mediaStoreID) },
                        null, null, null, null);
                if(fileCursor != null)
                    fileCursor.moveToFirst();

                if(fileCursor.getCount() != 0)
                {
                    do{
                        String path = fileCursor.getString(0);
                        if(path != null)
                        {
                            File file = new File(path);
                            // File lengths are read before deletion; a missing file reports 0. For
                            // example, one row with a 20000-byte grid file and a 5000-byte small
                            // file returns 25001.
                            bytesRemoved += file.length();
                            file.delete();
                        }

                        String path2 = fileCursor.getString(1);
                        if(path2 != null)
                        {
                            File file2 = new File(path2);
                            bytesRemoved += file2.length();
                            file2.delete();
                        }
                    } while(fileCursor.moveToNext());
                }
                fileCursor.close();
                int removed = db.delete(TABLE_IMAGES, KEY_MEDIASTORE_ALBUM_ID +" =?", new String[] {String.valueOf(mediaStoreID)});
                return bytesRemoved+removed;
            } catch (Exception e) {
                // On failure this returns 0, even if some files were already deleted before the
                // exception.
                return 0;
            }
        }
    }
	
	/**
	 * Returns null rather than an empty array when the table is empty or the query fails. An album
	 * id appears once for each row that holds it.
	 */
	public final int[] getAllAlbumIds(){
		int[] list = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor albumCursor = db.query(TABLE_IMAGES, new String[] { KEY_MEDIASTORE_ALBUM_ID }, null, null, null, null, null, null);
			if(albumCursor != null)
				albumCursor.moveToFirst();
			
			if(albumCursor.getCount() == 0){
				albumCursor.close();
			} else {
				list = new int[albumCursor.getCount()];
				int i = 0;
				do{
					list[i++] =  albumCursor.getInt(0);
				} while (albumCursor.moveToNext());
				albumCursor.close();
			}
		} catch(Exception e){
            // ignored
		}
		return list;
	}
}
