// Stands in for the device's media scanner, which Robolectric does not run: reads an audio file's tags with
// jaudiotagger and files it in the MediaStore (MediaProvider) with its genre.
package com.android.providers.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

public final class MediaScanner {

	private MediaScanner() {
	}

	/**
	 * Reads the file's tags and duration and inserts its audio row on the external volume (updates the row when the
	 * file is there already), then files it under its genre.
	 * @return the audio row's uri
	 */
	public static Uri scanFile(Context context, File file) throws Exception {
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTag();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.SIZE, file.length());
		values.put(MediaStore.Audio.Media.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()));
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
		values.put(MediaStore.Audio.Media.TITLE, title.isEmpty() && dot > 0 ? name.substring(0, dot) : title);
		values.put(MediaStore.Audio.Media.DURATION, Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		String genre = null;
		if (tag != null) {
			values.put(MediaStore.Audio.Media.ARTIST, tag.getFirst(FieldKey.ARTIST));
			values.put(MediaStore.Audio.Media.ALBUM, tag.getFirst(FieldKey.ALBUM));
			// The store keeps the disc number in the thousands of the track number.
			values.put(MediaStore.Audio.Media.TRACK, number(tag.getFirst(FieldKey.DISC_NO)) * 1000
					+ number(tag.getFirst(FieldKey.TRACK)));
			int year = number(tag.getFirst(FieldKey.YEAR));
			if (year > 0) {
				values.put(MediaStore.Audio.Media.YEAR, year);
			}
			genre = tag.getFirst(FieldKey.GENRE);
		}

		ContentResolver resolver = context.getContentResolver();
		Uri media = MediaStore.Audio.Media.getContentUri("external");
		Uri uri = resolver.insert(media, values);
		if (uri == null) {
			resolver.update(media, values, MediaStore.Audio.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
			uri = ContentUris.withAppendedId(media, idOf(resolver, media, MediaStore.Audio.Media.DATA, file.getAbsolutePath()));
		}
		if (!TextUtils.isEmpty(genre)) {
			Uri genres = MediaStore.Audio.Genres.getContentUri("external");
			long genreId = idOf(resolver, genres, MediaStore.Audio.Genres.NAME, genre);
			if (genreId < 0) {
				ContentValues genreValues = new ContentValues();
				genreValues.put(MediaStore.Audio.Genres.NAME, genre);
				genreId = ContentUris.parseId(resolver.insert(genres, genreValues));
			}
			ContentValues member = new ContentValues();
			member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, ContentUris.parseId(uri));
			resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
		}
		return uri;
	}

	/** The leading number of a tag value ("3/12" gives 3, "2004-05-01" gives 2004), 0 for none. */
	private static int number(String value) {
		int end = 0;
		while (end < value.length() && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
	}

	/** The _id of the first row whose column equals value, or -1. */
	private static long idOf(ContentResolver resolver, Uri uri, String column, String value) {
		Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID}, column + "=?",
				new String[]{value}, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
