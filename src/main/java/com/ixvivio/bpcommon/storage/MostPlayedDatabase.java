/*
 * Counts track plays per week of year or per month in an SQLite table with one row per MediaStore
 * id and period, and reads back the current period's top tracks and the 30 most recent plays.
 * recordPlay writes at once, or, when the write queue is enabled, buffers PendingPlay entries that
 * flushPending later writes in order. All writes pass through writePlay, which refreshes
 * currentWeek every 41 writes and either increments an existing row or inserts one with count 1.
 */
package com.ixvivio.bpcommon.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.UiPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MostPlayedDatabase extends SQLiteOpenHelper {
	
	private String logTag = "ToplistSQL";
	/**
	 * volatile so the unlocked null check in getInstance sees a fully built instance.
	 */
	private static volatile MostPlayedDatabase instance;
	
	/**
	 * Queue size above which pending plays are written to the database 
	 */
	private final static int maxQueueSize = 10;

	// 1 for weekly, otherwise monthly
	private int weekMode, 
				countSinceReset = 0; // Number of tracks written since last time we calculate the current week or month
	
	/**
	 * Stored as weekNr on each row, so rows from earlier periods stay in the table but drop out of
	 * getTopTracks; in monthly mode it is Calendar.MONTH, where January is 0.
	 */
	public int currentWeek; // current week of year or month, depending on weekMode
	
	/**
	 * Plays awaiting a write; its monitor also guards queueing and flushing.
	 */
	private final List<PendingPlay> pendingPlays = new ArrayList<>(10);

	public MostPlayedDatabase(Context context) {
		super(context, "MostPlayed", null, 2);

		Calendar cal = Calendar.getInstance(); 
		// AppUtils.isEnabled forces weekly mode; otherwise the preference decides, and any value
		// other than 1 means monthly.
		weekMode = AppUtils.isEnabled ? 1 : UiPreferences.getTrackTimeType(context);
		if (weekMode == 1)
			currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
		else
			currentWeek = cal.get(Calendar.MONTH);
		
	}
	
	@Nullable 
	public static MostPlayedDatabase getInstance(Context context) {
		// Returns null only when a new instance is needed and no context was given; a helper with
		// a closed database is replaced.
		if (instance == null || !instance.getReadableDatabase().isOpen()) {
			synchronized (MostPlayedDatabase.class) {
				if (context == null)
					return null;

				if (instance == null || !instance.getReadableDatabase().isOpen()) 
					instance = new MostPlayedDatabase(context.getApplicationContext());
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tracks(id INTEGER PRIMARY KEY, mediastoreId INTEGER, " +
					"playedTime INTEGER, weekNr INTEGER, lastPlayed INTEGER)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			StringBuilder buff = new StringBuilder(60);
			buff.append("onUpgrade oldVersion: ");
			buff.append(oldVersion);
			buff.append(" newVersion: ");
			buff.append(newVersion);

			// Only the step from 1 to 2 is handled; lastPlayed defaults to 0, which
			// getRecentlyPlayed reads as never played.
			if (oldVersion == 1 && newVersion == 2) {
				db.execSQL("ALTER TABLE tracks ADD COLUMN lastPlayed INTEGER DEFAULT 0");
			}
		} catch (SQLException e) {
			AppUtils.logException(e);	
		}
	}
		
	/**
	 * Gives the stored count for a track in a period, or -1 when id is -1, no row exists or the
	 * query fails; writePlay inserts a new row for anything not above 0.
	 */
	private int getPlayedTime(int id, int week) {
		int result = -1;
		if (id == -1)
			return result;
		
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query("tracks", new String[]{"playedTime"}, "mediastoreId=? AND weekNr=?",
				    new String[]{String.valueOf(id), String.valueOf(week)}, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			
			if (cursor.getCount() != 0) { 
				result = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception ignored) {
			result = -1;
		}

		return result;
	}
	
	/**Get most recently played songs.
	 * This is limited to 30 tracks
	 *  */
	public final List<Track> getRecentlyPlayed(Context context) {
		// Skips rows with lastPlayed 0 and returns up to 30 tracks, newest first; ids MediaUtils
		// cannot resolve are dropped, and a null context, closed database or any failure gives
		// null.
		if (context == null)
			return null;
			
		List<Track> toplist = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (!db.isOpen())
				return null;
			Cursor cursor = db.query("tracks", new String[]{"mediastoreId"}, "lastPlayed != 0", 
					null, null, null, "lastPlayed DESC", "30");
			if (cursor != null)
				cursor.moveToFirst();
			
			if (cursor == null)
				return null;
			toplist = new ArrayList<>(cursor.getCount());
			if (cursor != null && cursor.getCount() != 0) {
				do {
					Track t = MediaUtils.getTrackById(cursor.getInt(0), context);
					if (t != null)
						toplist.add(t);
				} while (cursor != null && cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (IllegalStateException | SQLException e2) {
			toplist = null;
		} catch (Throwable e3) {
			AppUtils.logException(e3);
			toplist = null;
		}
		
		return toplist;
	}

	/** Retrieve the most played tracks of the current week or month.
	 * @param count is the number of most played tracks to return
	 * */
	public final List<Track> getTopTracks(int count, Context context) {
		
		// count becomes the SQL LIMIT, e.g. 10 gives the ten rows of currentWeek with the highest
		// playedTime; unresolved ids and failures are handled as in getRecentlyPlayed.
		if (context == null)
			return null;
			
		List<Track> toplist = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (!db.isOpen())
				return null;
			Cursor cursor = db.query("tracks", new String[]{"mediastoreId"}, "weekNr=?", 
					new String[]{String.valueOf(currentWeek)}, null, null, "playedTime DESC", String.valueOf(count));
			if (cursor != null)
				cursor.moveToFirst();
			
			if (cursor == null)
				return null;
			toplist = new ArrayList<>(cursor.getCount());
			if (cursor != null && cursor.getCount() != 0) {
				do {
					Track t = MediaUtils.getTrackById(cursor.getInt(0), context);
					if (t != null)
						toplist.add(t);
				} while (cursor != null && cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (IllegalStateException | SQLException e2) {
			toplist = null;
		} catch (Throwable e3) {
			AppUtils.logException(e3);
			toplist = null;
		}
		
		return toplist;
	}
	
	/**
	 * Record a play. When the write queue is enabled, plays are queued and written
	 * when forced or when the queue grows too large; otherwise they are written directly.
	 **/
	public final boolean recordPlay(int trackId, boolean forceFlush) {
		boolean wasRecorded;
		if (!AppUtils.useWriteQueue) {
			wasRecorded = writePlay(trackId, System.currentTimeMillis());
		} else {
			synchronized (pendingPlays) {
				if (forceFlush) {
					flushPending();
					wasRecorded = writePlay(trackId, System.currentTimeMillis());
				} else if (pendingPlays.size() > maxQueueSize) {
					flushPending();
					wasRecorded = writePlay(trackId, System.currentTimeMillis());
				} else {
					// The play keeps its own timestamp, so lastPlayed shows when it happened, not
					// when it was flushed; true is returned before anything is written.
					pendingPlays.add(new PendingPlay(trackId, System.currentTimeMillis()));
					wasRecorded = true;
				}
			}
		}
		return wasRecorded;
	}
	
	/**  
	 * Flush all tracks from the play queue to disk.  
	 **/ 
	public final void flushPending() {
		// Writes in arrival order and clears the queue whatever writePlay returns.
		synchronized (pendingPlays) {
			if (!pendingPlays.isEmpty()) {
				for (int i = 0; i < pendingPlays.size(); i++) {
					PendingPlay curr = pendingPlays.get(i);
					writePlay(curr.mediastoreId, curr.timestamp);
				}
				pendingPlays.clear();
			}
		}
	}
		
	/**
	 * Record a play of the given track in the database.
	 * If the entry for this id does not yet exist it will be created, otherwise it will be updated with an additional count of 1.
	 **/ 
	private synchronized boolean writePlay(int mediastoreId, long timestamp) {
		boolean result = true;
		
		// The calendar is read again on every 41st write, so a new period takes effect within 41
		// writes.
		countSinceReset++;
		if (countSinceReset > 40) {
			if (weekMode == 1)
				currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			else
				currentWeek = Calendar.getInstance().get(Calendar.MONTH);
			countSinceReset = 0;
		}
		
		int playedTime = getPlayedTime(mediastoreId, currentWeek);
		
		// A positive count means a row exists for this track and period: it is set to count+1 with
		// the new timestamp, and success needs exactly one updated row.
		if (playedTime > 0) {
			playedTime++;
			int updatedRows = -1;
			int weekNr = currentWeek;
			
			SQLiteDatabase db = getWritableDatabase();
			ContentValues vals = new ContentValues();
			vals.put("playedTime", playedTime);
			vals.put("lastPlayed", timestamp);
			updatedRows = db.update("tracks", vals, "mediastoreId = ? AND weekNr = ?",
					new String[]{String.valueOf(mediastoreId), String.valueOf(weekNr)});
			
			if (updatedRows != 1) {
				result = false;
			}
		} else { // create new entry
			try {
				SQLiteDatabase db = getWritableDatabase();
				
				if (!db.isOpen())
					return false;
				
				ContentValues cv = new ContentValues(3);
				cv.put("mediastoreId", mediastoreId);
				cv.put("playedTime", 1);
				cv.put("weekNr", currentWeek);
				cv.put("lastPlayed", timestamp);
				// insert returns -1 on failure, which becomes false.
				long ret = db.insert("tracks", null, cv);
				
				if (ret == -1)
					result = false;
			} catch (Exception e) {
				AppUtils.logException(e);
				result = false;
			}
		}
		
		return result;
	}
	
}
