/*
 * Robolectric tests for the album-cover list screen and the album artwork cache. setUp adds two
 * tracks in two albums and records the album id of Second Tide. It stores a 32×32 JPEG for that
 * album the way the MediaStore does, as an image file plus a row in the album-art table, and
 * embeds the same image in Night Drive's tag. The first test follows settings to the cover list
 * and then to the picker and the long-press menu. The second opens the list in delete mode,
 * confirms, and expects the file, the row and the tag artwork all gone. The third checks that
 * thumbnails saved for a merged album give each sub-album separate, existing files.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.AlbumArtPickerActivity;
import com.music.app.free.player.activities.SettingsActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** The manual album-cover screen opened from the settings: pick a cover, or delete one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCoverJobsTest {

	private final ServiceRun run = new ServiceRun();
	private File cover, nightFile;
	private long secondTide;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		ServiceRun.resetPlayer();
		TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31);
		// The album id is read back from the media store because it is assigned on insert; the
		// cover file name and the albumart row both need it.
		secondTide = album(TestLibrary.addTrack(run.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		// The tag is later read and rewritten in this file, so the path must be where addTrack
		// stored Night Drive.
		nightFile = new File(Environment.getExternalStorageDirectory(), "Music/Second Tide/Night_Drive.mp3");

		// A cover as the MediaStore keeps it (an image file and its albumart row), also embedded in the track's tag.
		cover = new File(Environment.getExternalStorageDirectory(), "albumthumbs/" + secondTide + ".jpg");
		// FileOutputStream fails with FileNotFoundException if the albumthumbs directory does not
		// exist yet.
		cover.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues art = new ContentValues();
		art.put("album_id", secondTide);
		art.put("_data", cover.getPath());
		// The row links the album id to the image file through its _data column; the delete test
		// expects this row to disappear.
		run.app.getContentResolver().insert(AlbumArt.ALBUM_ART_URI, art);
		AudioFile audio = AudioFileIO.read(nightFile);
		// commit writes the changed tag back into the track file, giving the delete test embedded
		// artwork to remove.
		audio.getTag().setField(ArtworkFactory.createArtworkFromFile(cover));
		audio.commit();
	}

	private long album(android.net.Uri track) {
		try (Cursor c = run.app.getContentResolver().query(track, new String[]{"album_id"}, null, null, null)) {
			// moveToFirst is not checked; a missing row would make getLong throw, which fails the
			// setup.
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	@Test
	public void settingsOpenTheCoverListWhichOpensThePicker() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ServiceRun.clickPreference(settings, "library_screen", "manual_albumcover");
		// Clicking the preference starts the cover list, and its intent is reused below so the
		// screen gets the same extras.
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AlbumArtActivity.class.getName(), open.getComponent().getClassName());

		AlbumArtActivity covers = Robolectric.buildActivity(AlbumArtActivity.class, open).setup().get();
		// Settling lets the list load; its two rows are the two albums.
		run.settle();
		ListView list = covers.findViewById(R.id.list_songs);
		assertEquals(2, list.getAdapter().getCount());
		int position = positionOf(covers, "Second Tide");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// The picker is started for a result, and the chosen album travels as a serializable extra
		// under "Album".
		ShadowActivity.IntentForResult picker = shadowOf(covers).getNextStartedActivityForResult();
		assertEquals(AlbumArtPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(422, picker.requestCode);
		assertEquals("Second Tide", ((Album) picker.intent.getSerializableExtra("Album")).title);

		// The long-click listener is called directly with a null view; it opens the album's item
		// menu, whose first row is Play.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(covers.getString(R.string.Play), menu.getListView().getAdapter().getItem(0));
	}

	@Test
	public void deleteModeRemovesTheCoverFileRowAndTag() throws Exception {
		AlbumArtActivity covers = Robolectric.buildActivity(AlbumArtActivity.class,
				new Intent(run.app, AlbumArtActivity.class).putExtra("Delete", true)).setup().get();
		run.settle();
		assertEquals(View.VISIBLE, covers.findViewById(R.id.btn_playlistactivity_more).getVisibility());
		ListView list = covers.findViewById(R.id.list_songs);
		int position = positionOf(covers, "Second Tide");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before its effects are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(cover.exists());
		try (Cursor row = run.app.getContentResolver().query(AlbumArt.ALBUM_ART_URI, null, "album_id=?",
				new String[]{String.valueOf(secondTide)}, null)) {
			assertEquals(0, row.getCount());
		}
		assertNull(AudioFileIO.read(nightFile).getTag().getFirstArtwork());
		assertEquals(Activity.RESULT_OK, shadowOf(covers).getResultCode());
	}

	private static int positionOf(AlbumArtActivity covers, String title) {
		// Rows are matched by title through the screen's adapter instead of a fixed index; an
		// absent title fails with an AssertionError.
		for (int i = 0; i < covers.adapter.getCount(); i++) {
			if (title.equals(covers.adapter.getSong(i).title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** A merged album's cached thumbnails: each album of the group keeps files of its own. */
	@Test
	public void mergedAlbumsKeepTheirOwnThumbnailFiles() throws Exception {
		Album merged = new Album(7, "Live", 1, "Ada Lane");
		// Both albums share title and artist; saveSmallArtwork below is called with 8, the first
		// value given to the sub-album.
		merged.addSubAlbum(new Album(8, "Live", 1, "Ada Lane"));
		AlbumArtworkCache cache = AlbumArtworkCache.getInstance(run.app);
		cache.saveAlbumArtwork(merged, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		// A new small cover for the second album deletes only its own old file.
		assertTrue(cache.saveSmallArtwork(8, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

		try (Cursor rows = cache.getReadableDatabase().query("artworkimages",
				new String[]{"mediastorealbumId", "gridpath", "smallpath"}, null, null, null, null, "mediastorealbumId")) {
			Set<String> paths = new HashSet<>();
			while (rows.moveToNext()) {
				// Columns 1 and 2 are the grid and small paths. Each must exist and be unique, so
				// two rows give 4 distinct paths.
				for (int column = 1; column <= 2; column++) {
					assertTrue(rows.getString(column), new File(rows.getString(column)).exists());
					assertTrue("no file is shared", paths.add(rows.getString(column)));
				}
			}
			assertEquals(4, paths.size());
		}
	}
}
