package com.music.app.free.player;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.android.providers.media.MediaScanner;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small real music library for tests and the start: tagged MP3 files under external storage's Music folder,
 * scanned into the MediaStore stand-in, which it registers; Robolectric's MediaPlayer gets each file's duration.
 */
public final class TestLibrary {

	private static final Map<DataSource, ShadowMediaPlayer.MediaInfo> MEDIA = new HashMap<>();
	private static final List<File> FILES = new ArrayList<>();

	private TestLibrary() {
	}

	/** Registers the provider for authority "media" and the MediaPlayer's durations (call once per test). */
	public static void install() {
		MEDIA.clear();
		FILES.clear();
		ShadowMediaPlayer.setMediaInfoProvider(MEDIA::get);
		// The app hands the player file descriptors; they are told apart by the size of the file they are open on.
		DataSource.setFileDescriptorTransform(TestLibrary::pathOf);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Two albums by two artists in two genres, 4 tracks: what the tests and the start show. */
	public static void addSampleLibrary(Context context) throws Exception {
		addTrack(context, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31);
		addTrack(context, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42);
		addTrack(context, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53);
		addTrack(context, "Harbor", "Ben Holt", "Second Tide", "Rock", 2, 64);
	}

	/**
	 * Makes a tagged MP3 file of about the given length in Music/&lt;album&gt;/ on external storage and scans it.
	 * @return the track's audio row uri
	 */
	public static Uri addTrack(Context context, String title, String artist, String album, String genre, int track,
			int seconds) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Music/" + album);
		dir.mkdirs();
		File file = new File(dir, title.replaceAll("\\W", "_") + ".mp3");
		writeSilentMp3(file, seconds);
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		tag.setField(FieldKey.GENRE, genre);
		tag.setField(FieldKey.TRACK, String.valueOf(track));
		audio.commit();
		int duration = (int) Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
		MEDIA.put(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		FILES.add(file);
		return MediaScanner.scanFile(context, file);
	}

	/** Silent MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono: 104 bytes each, 1152 samples each. */
	private static void writeSilentMp3(File file, int seconds) throws IOException {
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xC0;
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = seconds * 44100 / 1152; i >= 0; i--) {
				out.write(frame);
			}
		}
	}

	private static String pathOf(FileDescriptor fd, long offset) {
		try {
			long size = new FileInputStream(fd).getChannel().size();
			for (File file : FILES) {
				if (file.length() == size) {
					return file.getPath();
				}
			}
		} catch (IOException e) {
			// Not a file of this library.
		}
		return fd + " " + offset;
	}
}
