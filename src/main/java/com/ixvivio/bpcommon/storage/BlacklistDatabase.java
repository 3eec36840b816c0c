/*
 * Keeps four one-column SQLite tables (ids, paths, artists, albums) in a database named
 * "Blacklist" at schema version 3, reached through one shared helper. onCreate builds all four
 * tables, and onUpgrade adds the artist and album tables when the target version is 3. The two
 * readers return every stored mediastoreId of the artist or album table as strings, and give an
 * empty array on any failure.
 */
package com.ixvivio.bpcommon.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

public class BlacklistDatabase extends SQLiteOpenHelper {

	/**
	 * Shared helper, which getInstance replaces when it is missing or its database reports closed.
	 */
	private static BlacklistDatabase instance;

	private BlacklistDatabase(Context context) {
		super(context, "Blacklist", null, 3);
	}

	public static BlacklistDatabase getInstance(Context context) {
		// The outer test runs without the lock and the repeated test inside it stops two threads
		// from both creating a helper; calling getReadableDatabase here opens the database if
		// needed.
		if (instance == null || !instance.getReadableDatabase().isOpen()) {
			synchronized (BlacklistDatabase.class) {
				// A closed instance is only replaced when an application context is available,
				// otherwise the old instance is returned; the application context keeps the
				// singleton from holding an Activity.
				if (instance == null || (!instance.getReadableDatabase().isOpen() 
							&& context != null && context.getApplicationContext() != null))
					instance = new BlacklistDatabase(context.getApplicationContext());
			}
		}
		return instance;
	}

	// Table names
	private static final String TABLE_IDS = "table_ids", TABLE_PATHS = "table_paths",
			TABLE_ARTISTS = "table_artists", TABLE_ALBUMS = "table_albums";
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes each statement harmless to run again, which onUpgrade relies on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDS + "(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PATHS + "(id INTEGER PRIMARY KEY,path TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ARTISTS + "(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS + "(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			StringBuilder buff = new StringBuilder(60);
			buff.append("onUpgrade oldVersion: ");
			buff.append(oldVersion);
			buff.append(" newVersion: ");
			buff.append(newVersion);
			
			// Only a target of 3 does anything; the statements match onCreate, so existing tables
			// and rows are left as they are.
			if (newVersion == 3) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ARTISTS + "(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS + "(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
			}
		}
		catch (SQLException ex) {
			// The error is logged rather than rethrown, so onUpgrade returns normally.
			Crashlytics.logException(ex);
		}
	}
	
	/**
	 * Returns every mediastoreId in cursor order, e.g. stored ids 12 and 7 give {"12", "7"}; a
	 * closed database, a null cursor or any exception gives an empty array, and only exceptions
	 * other than IllegalStateException are logged.
	 */
	public final String[] getArtistIds() {
		String[] result;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (!db.isOpen())
				return new String[0];
			
			Cursor cursor = db.query(TABLE_ARTISTS, new String[]{"mediastoreId"}, 
					null, null, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			
			// The array is sized from the row count, so the do-while after moveToFirst fills
			// exactly one slot per row.
			result = new String[cursor.getCount()];
			if (cursor.getCount() != 0) { 
				int i = 0;
				do {
					result[i++] = String.valueOf(cursor.getInt(0));
				} while (cursor.moveToNext());
				
			}
			cursor.close();
		} catch (IllegalStateException e2) {
			result = new String[0];
		} catch (Exception e) {
			result = new String[0];
			Crashlytics.logException(e);
		}
	
		return result;
	}
	
	/**
	 * Same steps and fallbacks as getArtistIds, over the album table.
	 */
	public final String[] getAlbumIds() {
		String[] result;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (!db.isOpen())
				return new String[0];
			
			Cursor cursor = db.query(TABLE_ALBUMS, new String[]{"mediastoreId"}, 
					null, null, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			
			result = new String[cursor.getCount()];
			if (cursor.getCount() != 0) { 
				int i = 0;
				do {
					result[i++] = String.valueOf(cursor.getInt(0));
				} while (cursor.moveToNext());
				
			}
			cursor.close();
		} catch (IllegalStateException e2) {
			result = new String[0];
		} catch (Exception e) {
			result = new String[0];
			Crashlytics.logException(e);
		}
	
		return result;
	}
	
}
