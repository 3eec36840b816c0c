// Stands in for the Android MediaStore provider (authority "media"), which Robolectric does not have: its audio
// part, kept in SQLite, one database per volume ("external", "internal").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio media rows as a caller (the scanner) inserts them; album and artist rows derived from them; genres,
 * playlists and their members; album art rows whose image files openFile hands out. Observers hear of every change.
 */
public class MediaProvider extends ContentProvider {

	private static final int AUDIO_MEDIA = 1, AUDIO_MEDIA_ID = 2, GENRES = 9, GENRES_ID_MEMBERS = 11, PLAYLISTS = 12,
			PLAYLISTS_ID_MEMBERS = 14, PLAYLISTS_ID_MEMBERS_ID = 15, ALBUMART = 16, ALBUMART_ID = 17;

	/** Uri paths after the volume; a path's code is its index + 1. */
	private static final String[] PATHS = {"audio/media", "audio/media/#", "audio/media/#/genres", "audio/albums",
			"audio/albums/#", "audio/artists", "audio/artists/#", "audio/artists/#/albums", "audio/genres",
			"audio/genres/#", "audio/genres/#/members", "audio/playlists", "audio/playlists/#",
			"audio/playlists/#/members", "audio/playlists/#/members/#", "audio/albumart", "audio/albumart/#"};

	/** Per code: the table or view queries read. */
	private static final String[] SOURCES = {null, "audio", "audio", "audio_genres", "album_info", "album_info",
			"artist_info", "artist_info", "album_info", "audio_genres", "audio_genres", "genre_members",
			"audio_playlists", "audio_playlists", "playlist_members", "playlist_members", "album_art", "album_art"};

	/** Per code: the table written; albums and artists are derived, so read only. */
	private static final String[] TABLES = {null, "audio", "audio", null, null, null, null, null, null,
			"audio_genres", "audio_genres", "audio_genres_map", "audio_playlists", "audio_playlists",
			"audio_playlists_map", "audio_playlists_map", "album_art", "album_art"};

	/** Per code: the clause the ids in the uri fill, in their order. */
	private static final String[] ID_WHERES = {null, null, "_id=?",
			"_id IN (SELECT genre_id FROM audio_genres_map WHERE audio_id=?)", null, "_id=?", null, "_id=?",
			"_id IN (SELECT album_id FROM audio WHERE artist_id=?)", null, "_id=?", "genre_id=?", null, "_id=?",
			"playlist_id=?", "playlist_id=? AND _id=?", null, "album_id=?"};

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < PATHS.length; i++) {
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i], i + 1);
		}
	}

	/** The audio columns besides _id, as the members views show them. */
	private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, date_modified, "
			+ "title, title_key, duration, artist, artist_id, artist_key, album, album_id, album_key, track, year, "
			+ "is_music, is_ringtone";

	private final Map<String, SQLiteOpenHelper> volumes = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized SQLiteDatabase database(Uri uri) {
		String volume = uri.getPathSegments().get(0);
		SQLiteOpenHelper helper = volumes.get(volume);
		if (helper == null) {
			helper = new DatabaseHelper(getContext(), volume + ".db");
			volumes.put(volume, helper);
		}
		return helper.getWritableDatabase();
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The numeric path segments of the uri, the values of ID_WHERES. */
	private static String[] ids(Uri uri) {
		List<String> ids = new ArrayList<>();
		for (String segment : uri.getPathSegments()) {
			if (TextUtils.isDigitsOnly(segment)) {
				ids.add(segment);
			}
		}
		return ids.toArray(new String[0]);
	}

	private static String where(int code, String selection) {
		return DatabaseUtils.concatenateWhere(ID_WHERES[code], selection);
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		return DatabaseUtils.appendSelectionArgs(ids(uri), selectionArgs == null ? new String[0] : selectionArgs);
	}

	private static String table(int code, Uri uri) {
		if (TABLES[code] == null) {
			throw new UnsupportedOperationException("Read only: " + uri);
		}
		return TABLES[code];
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		Cursor cursor = database(uri).query(SOURCES[code], projection, where(code, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No caller asks for the type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code != AUDIO_MEDIA && code != GENRES && code != GENRES_ID_MEMBERS && code != PLAYLISTS
				&& code != PLAYLISTS_ID_MEMBERS && code != ALBUMART) {
			throw new UnsupportedOperationException("Invalid URI for insert: " + uri);
		}
		SQLiteDatabase db = database(uri);
		ContentValues row = new ContentValues(values);
		if (code == AUDIO_MEDIA) {
			deriveKeys(db, row);
		} else if (code == GENRES_ID_MEMBERS) {
			row.put(MediaStore.Audio.Genres.Members.GENRE_ID, ids(uri)[0]);
		} else if (code == PLAYLISTS_ID_MEMBERS) {
			row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, ids(uri)[0]);
		}
		// A row already there (the same file, or art for the same album) gives -1, so no uri.
		long id = db.insert(TABLES[code], null, row);
		if (id < 0) {
			return null;
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		notifyChange(result);
		return result;
	}

	/** The scanner's entry (MediaStore.scanFile, MediaScannerConnection): "scan_file" files the audio file at arg. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle result = new Bundle();
		try {
			result.putParcelable(Intent.EXTRA_STREAM, MediaScanner.scanFile(getContext(), new File(arg)));
		} catch (Exception e) {
			// A file the scanner can't read as audio gets no row and no uri, as on a device.
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = database(uri).delete(table(code, uri), where(code, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		SQLiteDatabase db = database(uri);
		String where = where(code, selection);
		String[] args = whereArgs(uri, selectionArgs);
		int count;
		if (code == PLAYLISTS_ID_MEMBERS_ID && "true".equals(uri.getQueryParameter("move"))) {
			// MediaStore.Audio.Playlists.Members.moveItem: the last segment is the position moved from and
			// play_order the position moved to, both counted from 0 in play order.
			String[] ids = ids(uri);
			count = moveMember(db, ids[0], Integer.parseInt(ids[1]),
					values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
		} else if (code == AUDIO_MEDIA || code == AUDIO_MEDIA_ID) {
			count = updateAudio(db, values, where, args);
		} else {
			count = db.update(table(code, uri), values, where, args);
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Updates audio rows one by one, so that each gets the keys and ids of its new names. */
	private static int updateAudio(SQLiteDatabase db, ContentValues values, String where, String[] args) {
		String[] names = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};
		int count = 0;
		Cursor cursor = db.query("audio", names, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues(values);
				for (int i = 1; i < names.length; i++) {
					if (!row.containsKey(names[i])) {
						row.put(names[i], cursor.getString(i));
					}
				}
				deriveKeys(db, row);
				count += db.update("audio", row, "_id=?", new String[]{cursor.getString(0)});
			}
		} finally {
			cursor.close();
		}
		return count;
	}

	/**
	 * Fills the sort keys, the artist id and the album id from the names, as the real store does: one artist per
	 * artist name, one album per album name and folder. Missing artist and album names become "<unknown>".
	 */
	private static void deriveKeys(SQLiteDatabase db, ContentValues row) {
		String artist = row.getAsString(MediaStore.Audio.Media.ARTIST);
		String album = row.getAsString(MediaStore.Audio.Media.ALBUM);
		if (TextUtils.isEmpty(artist)) {
			row.put(MediaStore.Audio.Media.ARTIST, artist = MediaStore.UNKNOWN_STRING);
		}
		if (TextUtils.isEmpty(album)) {
			row.put(MediaStore.Audio.Media.ALBUM, album = MediaStore.UNKNOWN_STRING);
		}
		String artistKey = MediaStore.Audio.keyFor(artist), albumKey = MediaStore.Audio.keyFor(album);
		String path = row.getAsString(MediaStore.Audio.Media.DATA);
		String folder = path == null ? "" : String.valueOf(new File(path).getParent());
		row.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(row.getAsString(MediaStore.Audio.Media.TITLE)));
		row.put(MediaStore.Audio.Media.ARTIST_KEY, artistKey);
		row.put(MediaStore.Audio.Media.ALBUM_KEY, albumKey);
		row.put(MediaStore.Audio.Media.ARTIST_ID, idFor(db, "artists", new String[]{"artist_key"}, artistKey));
		row.put(MediaStore.Audio.Media.ALBUM_ID, idFor(db, "albums", new String[]{"album_key", "folder"}, albumKey, folder));
	}

	/** The id of the row of table with these column values, made if there is none. */
	private static long idFor(SQLiteDatabase db, String table, String[] columns, String... values) {
		Cursor cursor = db.query(table, new String[]{"_id"}, TextUtils.join("=? AND ", columns) + "=?", values,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues row = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			row.put(columns[i], values[i]);
		}
		return db.insert(table, null, row);
	}

	/**
	 * Moves the member at position from to position to: the members between shift by one play order and the moved
	 * one takes the play order that position to had.
	 * @return the number of positions touched, 0 when a position is out of range
	 */
	private static int moveMember(SQLiteDatabase db, String playlistId, int from, int to) {
		long[] moved = memberAt(db, playlistId, from), target = memberAt(db, playlistId, to);
		if (from == to || moved == null || target == null) {
			return 0;
		}
		db.beginTransaction();
		try {
			if (from < to) {
				db.execSQL("UPDATE audio_playlists_map SET play_order=play_order-1 WHERE playlist_id=? AND "
						+ "play_order>? AND play_order<=? AND _id<>?", new Object[]{playlistId, moved[1], target[1], moved[0]});
			} else {
				db.execSQL("UPDATE audio_playlists_map SET play_order=play_order+1 WHERE playlist_id=? AND "
						+ "play_order>=? AND play_order<? AND _id<>?", new Object[]{playlistId, target[1], moved[1], moved[0]});
			}
			db.execSQL("UPDATE audio_playlists_map SET play_order=? WHERE _id=?", new Object[]{target[1], moved[0]});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return Math.abs(to - from) + 1;
	}

	/** {_id, play_order} of the member at this position in play order, or null. */
	private static long[] memberAt(SQLiteDatabase db, String playlistId, int position) {
		if (position < 0) {
			return null;
		}
		Cursor cursor = db.query("audio_playlists_map", new String[]{"_id", "play_order"}, "playlist_id=?",
				new String[]{playlistId}, null, null, "play_order, _id", position + ",1");
		try {
			return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1)} : null;
		} finally {
			cursor.close();
		}
	}

	/** An album art row opens as the image file in its _data column. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (match(uri) != ALBUMART_ID) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return openFileHelper(uri, mode);
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(android.content.Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
					+ "_display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, "
					+ "title TEXT, title_key TEXT, duration INTEGER, artist TEXT, artist_id INTEGER, artist_key TEXT, "
					+ "album TEXT, album_id INTEGER, album_key TEXT, track INTEGER, year INTEGER, "
					+ "is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist_key TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_key TEXT NOT NULL, "
					+ "folder TEXT, UNIQUE (album_key, folder))");
			db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
			db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL, "
					+ "genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id) ON CONFLICT IGNORE)");
			db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
					+ "name TEXT NOT NULL, date_added INTEGER, date_modified INTEGER)");
			db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
			// Albums and artists of the music rows, as the real views count them.
			db.execSQL("CREATE VIEW album_info AS SELECT audio.album_id AS _id, audio.album_id AS album_id, album, "
					+ "album_key, MIN(year) AS minyear, MAX(year) AS maxyear, artist, artist_id, artist_key, "
					+ "COUNT(*) AS numsongs, album_art._data AS album_art FROM audio LEFT OUTER JOIN album_art "
					+ "ON audio.album_id = album_art.album_id WHERE is_music = 1 GROUP BY audio.album_id");
			db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, "
					+ "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio "
					+ "WHERE is_music = 1 GROUP BY artist_id");
			// Genre members are audio rows (_id is the audio id); playlist members are map rows with their audio.
			db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, " + AUDIO_COLUMNS
					+ ", audio_id, genre_id FROM audio_genres_map JOIN audio ON audio._id = audio_id");
			db.execSQL("CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, " + AUDIO_COLUMNS
					+ ", audio_id, playlist_id, play_order FROM audio_playlists_map JOIN audio ON audio._id = audio_id");
			db.execSQL("CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN "
					+ "DELETE FROM audio_genres_map WHERE audio_id = old._id; "
					+ "DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
			db.execSQL("CREATE TRIGGER genres_cleanup DELETE ON audio_genres BEGIN "
					+ "DELETE FROM audio_genres_map WHERE genre_id = old._id; END");
			db.execSQL("CREATE TRIGGER playlists_cleanup DELETE ON audio_playlists BEGIN "
					+ "DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only one.
		}
	}
}
