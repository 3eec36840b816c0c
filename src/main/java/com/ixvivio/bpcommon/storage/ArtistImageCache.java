/*
 * Stores one record per artist name in a SQLite table, built from and returned as CachedImage
 * objects: a local image path, a small local path, an image URL, a source URL and an album name.
 * saveImage replaces any rows with the same name by deleting them and then inserting. getImage
 * reads back the first match, and the set and list readers scan the whole table by column
 * position. markNoImage saves a row whose local path is the marker string NO_IMAGE.
 */
package com.ixvivio.bpcommon.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.CachedImage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ArtistImageCache extends SQLiteOpenHelper {
	private static ArtistImageCache instance;
	public static ArtistImageCache getInstance(Context context)
	{
		if(instance == null || !instance.getReadableDatabase().isOpen()){
			synchronized (ArtistImageCache.class) {
				// An instance is rebuilt when there is none, or when its database is closed and a
				// context is available. With a closed instance and a null context, the old
				// instance is returned unchanged.
				if(instance == null || (!instance.getReadableDatabase().isOpen() && context != null))
				{
					instance = new ArtistImageCache(context.getApplicationContext());
				}		
			}
		}
		return instance;		
	}
	
	private String tag = "AristImageSQLite";
	 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;
 
    // Database Name
    private static final String DATABASE_NAME = "ArtistImages";
 
    // Images table name
    private static final String TABLE_IMAGES = "images";
 
    // Images Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The artist name is the key for every read, update and delete. It is not unique in the
     * schema, but saveImage's delete-then-insert keeps one row per name.
     */
    private static final String KEY_ARTIST_NAME = "photo_title";
    private static final String KEY_LOCAL_URI = "photo_local_url";
    private static final String KEY_URL = "photo_url";
    private static final String KEY_HIGH_RES_URL = "photo_high_res_url";
    /**
     * This column holds CachedImage.albumName, and the high-res column holds sourceUrl, as
     * saveImage and getImage map them.
     */
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_LOCAL_URI_SMALL = "photo_local_url_small";
    
    
    private ArtistImageCache(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers fetch columns by index 0 to 6 in this exact order. SELECT * relies on it, so
        // a new column must be appended at the end.
        String CREATE_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ARTIST_NAME + " TEXT,"
                + KEY_LOCAL_URI + " TEXT," + KEY_URL + " TEXT," + KEY_HIGH_RES_URL + " TEXT," + KEY_SUMMARY + " TEXT,"
                + KEY_LOCAL_URI_SMALL + " TEXT" + ")";
        db.execSQL(CREATE_IMAGES_TABLE);

    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	try{
			String tag = "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion;
    		// Only these exact version pairs are handled. Each path appends the missing columns in
    		// the order onCreate declares them, so an upgraded table has the same column positions
    		// as a new one. SQL errors during the upgrade are swallowed.
    		if(oldVersion == 1 && newVersion == 2){
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_HIGH_RES_URL + " TEXT;");
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_SUMMARY + " TEXT;");
        	}
        	
        	if(oldVersion == 1 && newVersion == 3){
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_HIGH_RES_URL + " TEXT;");
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_SUMMARY + " TEXT;");
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_LOCAL_URI_SMALL + " TEXT;");
        	}
        	
        	if(oldVersion == 2 && newVersion == 3){
        		db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_LOCAL_URI_SMALL + " TEXT;");
        	}
        } 
        catch(SQLException e){
        	
        }
    }
 
    
    public final boolean saveImage(CachedImage image){
        try {
    		SQLiteDatabase db = this.getWritableDatabase();

            // The initial capacity of 6 matches the six columns put below; the id is left for
            // SQLite to assign.
            ContentValues values = new ContentValues(6); 
	        values.put(KEY_ARTIST_NAME, image.title);
	        values.put(KEY_LOCAL_URI, image.internalPath);
	        values.put(KEY_URL, image.url);
	        values.put(KEY_HIGH_RES_URL, image.sourceUrl);
	        values.put(KEY_SUMMARY, image.albumName);
	        values.put(KEY_LOCAL_URI_SMALL, image.externalPath);
	
	   
	     // Clear old if exist
	        db.delete(TABLE_IMAGES, KEY_ARTIST_NAME + " =?",
	                new String[] { image.title });
	     
	     // Inserting Row
            if (db.insert(TABLE_IMAGES, null, values) >= 0)
            { 
    			// insert returns -1 on failure. A null image or null fields that throw also end in
    			// false.
    			return true;
            }
        } catch (Exception e) {
        	return false;
        }
        return false;
    }
    
    @Nullable
    public final CachedImage getImage(String artistName)
    {
        if(artistName == null) return null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_IMAGES, new String[] { KEY_ID,
                            KEY_ARTIST_NAME, KEY_LOCAL_URI, KEY_URL, KEY_HIGH_RES_URL, KEY_SUMMARY, KEY_LOCAL_URI_SMALL}, KEY_ARTIST_NAME + "=?",
                    new String[] { artistName }, null, null, null, null);

            if (cursor == null) return null;

            cursor.moveToFirst();
            CachedImage image = null;
            if(cursor.getCount() != 0)
            {
                // The constructor arguments follow the column order: id, name, local path, URL,
                // high-res URL, summary and small path.
                image = new CachedImage(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)
                        , cursor.getString(4), cursor.getString(5), cursor.getString(6));
            }
            cursor.close();;
            return image;
        } catch (Exception e) {
            return null;
        }
    }
    
    public final TreeSet<String> getSmallUrls(){
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_IMAGES, null);
                if(cursor == null) return null;
             
                TreeSet<String> list = new TreeSet<String>();
                
                if (cursor.moveToFirst()) {
                    do {
                    	// Index 6 is the small local path column. The TreeSet drops duplicates and
                    	// sorts, and null paths are skipped.
                    	String path = cursor.getString(6);
						if(path != null)
                    		list.add(path);
                    } while (cursor.moveToNext());
                }
                cursor.close();;
                return list;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
    }
    
    public final TreeSet<String> getLocalUrls(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_IMAGES, null);
            if (cursor == null) return null;

            TreeSet<String> list = new TreeSet<>();

            if (cursor.moveToFirst()) {
                do {
                    // Index 2 is the local path, so rows made by markNoImage contribute the string
                    // NO_IMAGE to the set.
                    String path = cursor.getString(2);
                    if(path != null)
                        list.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
}
    
    public final List<CachedImage> getAllImages()
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_IMAGES, null);
            if(cursor == null)
            {
                return null;
            }

            List<CachedImage> imageList = new ArrayList<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    CachedImage image = new CachedImage(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)
                            , cursor.getString(4), cursor.getString(5), cursor.getString(6));
                    imageList.add(image);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return imageList;
        } catch (Exception e) {
            AppUtils.logException(e);
            // Unlike the two set readers, which return null on error, this returns an empty list.
            return new ArrayList<>(0);
        }
    }
 
    /**
     * Changes only the two local paths and the URL of every row with this name, and returns the
     * number of rows changed. SQL errors are not caught here and reach the caller.
     */
    public final int updateUrls(CachedImage image) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LOCAL_URI, image.internalPath);
        values.put(KEY_URL, image.url);
        values.put(KEY_LOCAL_URI_SMALL, image.externalPath);
        // updating row
       return db.update(TABLE_IMAGES, values, KEY_ARTIST_NAME + " =?",
                new String[] { String.valueOf(image.title) });
    }
 
 
    public final boolean deleteImage(CachedImage image) {
        try {
        	String message = "Deleting Artist image for: " + image.title;
            SQLiteDatabase db = this.getWritableDatabase();
            // True when at least one row with this artist name was removed.
            return db.delete(TABLE_IMAGES, KEY_ARTIST_NAME + " =?",
                    new String[] {String.valueOf(image.title)}) > 0;
        } catch (Throwable e) {
        	return false;
        }
    }
    
    /**
     * Create image entry for the given artist with no image available
     */
    public final boolean markNoImage(String artist)
    {
    	// Only the title and the local path are set, so every other column of the marker row is
    	// stored as null.
    	CachedImage markerImage = new CachedImage();
    	markerImage.title = artist;
    	markerImage.internalPath = "NO_IMAGE";
    	return saveImage(markerImage);
    }
}
