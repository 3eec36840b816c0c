/*
 * Exercises the tag editor reached from the track, album and artist item menus and checks the
 * outcome in the audio file's tags read with jaudiotagger, in the MediaStore rows and genre
 * tables, and in the toast shown afterwards. Each test hosts the menus in a plain FragmentActivity
 * and seeds three tracks, two of them by Ben Holt on Second Tide with genres Rock and Blues. The
 * edit helper taps Edit in the last menu and returns the editor; save presses its positive button
 * and settles. The last tests cover copying a tagged file back through a DocumentFile and storing
 * the SD card access grant.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.UriPermission;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.support.v4.provider.TreeLikeDocumentFile;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.SettingsActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The tag editor opened from the item menus: it writes the files' tags and the MediaStore rows. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorJobsTest {

	/**
	 * Settles pending work after a save; its static helpers also reset the player and click
	 * preferences.
	 */
	private final ServiceRun run = new ServiceRun();
	private FragmentActivity activity;
	private Track night, harbor;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		ServiceRun.resetPlayer();
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class);
		// The theme is set on the unstarted activity so it is in place before setup runs onCreate
		// and dialogs inflate.
		screen.get().setTheme(R.style.Theme_Transparent);
		activity = screen.setup().get();
		// Added but not kept: it gives the library another artist, album and genre besides Ben
		// Holt's.
		TestLibrary.addTrack(activity, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31);
		night = track(TestLibrary.addTrack(activity, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		// harbor gets Blues, not Rock, so night is the only Rock track.
		harbor = track(TestLibrary.addTrack(activity, "Harbor", "Ben Holt", "Second Tide", "Blues", 2, 64));
	}

	private Track track(Uri uri) {
		return MediaUtils.getTrackById((int) ContentUris.parseId(uri), activity);
	}

	@Test
	public void trackEditWritesTheFileAndTheMediaStoreRow() throws Exception {
		ItemMenu.showTrackMenu(night, activity);
		// The editor opens filled with the track's current tags.
		AlertDialog editor = edit();
		assertEquals("Night Drive", field(editor, R.id.editText_tagedit_title).getText().toString());
		assertEquals("Ben Holt", field(editor, R.id.editText_tagedit_artist).getText().toString());
		assertEquals("Second Tide", field(editor, R.id.editText_tagedit_album).getText().toString());
		assertEquals("1", field(editor, R.id.editText_tagedit_tracknum).getText().toString());
		assertEquals("Rock", field(editor, R.id.editText_tagedit_genre).getText().toString());
		// The details line shows audio details, which contain KHZ.
		assertTrue(((TextView) editor.findViewById(R.id.tv_tagedit_details)).getText().toString().contains("KHZ"));

		field(editor, R.id.editText_tagedit_title).setText("Night Ride");
		field(editor, R.id.editText_tagedit_tracknum).setText("5");
		field(editor, R.id.editText_tagedit_genre).setText("Jazz");
		save(editor);

		// The new tags are read back from the audio file itself.
		Tag tag = AudioFileIO.read(new File(night.path)).getTag();
		assertEquals("Night Ride", tag.getFirst(FieldKey.TITLE));
		assertEquals("5", tag.getFirst(FieldKey.TRACK));
		assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
		// The MediaStore row for night is queried by id for its title and track columns.
		try (Cursor row = activity.getContentResolver().query(ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, night.id), new String[]{"title", "track"}, null, null, null)) {
			row.moveToFirst();
			assertEquals("Night Ride", row.getString(0));
			assertEquals(5, row.getInt(1));
		}
		// Genre membership moved to Jazz; Rock held only night, so the emptied Rock genre is
		// removed.
		assertEquals("Jazz", GenreUtils.getGenreName(night.id, activity));
		assertNull("the emptied genre is gone", GenreUtils.getGenre("Rock", activity));
		// The success toast names the new title.
		assertEquals(activity.getString(R.string.Tag_Edit_Successfully_updated_X, "Night Ride"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumEditRetagsEveryTrackOfTheAlbum() throws Exception {
		ItemMenu.showAlbumMenu(AlbumHelper.getAlbumByName("Second Tide", activity), activity);
		// In the album editor the title field holds the album name and the track number field the
		// year, as the asserts show: 2001 ends up in YEAR.
		AlertDialog editor = edit();
		field(editor, R.id.editText_tagedit_title).setText("Third Tide");
		field(editor, R.id.editText_tagedit_tracknum).setText("2001");
		save(editor);

		// Both Second Tide tracks carry the new album and year in their files.
		for (Track t : new Track[]{night, harbor}) {
			Tag tag = AudioFileIO.read(new File(t.path)).getTag();
			assertEquals("Third Tide", tag.getFirst(FieldKey.ALBUM));
			assertEquals("2001", tag.getFirst(FieldKey.YEAR));
		}
		Album renamed = AlbumHelper.getAlbumByName("Third Tide", activity);
		assertNotNull(renamed);
		// The MediaStore now groups both tracks under the renamed album.
		assertEquals(2, AlbumHelper.getTracksByAlbumId(renamed.id, activity).size());
		assertEquals(activity.getString(R.string.Tag_Edit_Successfully_updated_X, "Third Tide"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void artistEditRenamesTheArtistOfEveryTrack() throws Exception {
		ItemMenu.showArtistMenu(ArtistQuery.findArtistByName("Ben Holt", activity), activity);
		AlertDialog editor = edit();
		// For an artist the title field holds the artist name.
		field(editor, R.id.editText_tagedit_title).setText("Benjamin Holt");
		save(editor);

		assertEquals("Benjamin Holt", AudioFileIO.read(new File(harbor.path)).getTag().getFirst(FieldKey.ARTIST));
		assertNotNull(ArtistQuery.findArtistByName("Benjamin Holt", activity));
		// The old artist name no longer finds anything.
		assertNull(ArtistQuery.findArtistByName("Ben Holt", activity));
	}

	@Test
	public void trackWithoutGenreGetsTheTypedGenreInItsFile() throws Exception {
		// Removes harbor from the Blues members so it has no genre before the edit.
		activity.getContentResolver().delete(MediaStore.Audio.Genres.Members.getContentUri("external",
				GenreUtils.getGenre("Blues", activity).id), "audio_id=?", new String[]{String.valueOf(harbor.id)});
		ItemMenu.showTrackMenu(harbor, activity);
		AlertDialog editor = edit();
		field(editor, R.id.editText_tagedit_genre).setText("Jazz");
		save(editor);
		// The typed genre is written to the file and harbor joins a Jazz genre.
		assertEquals("Jazz", AudioFileIO.read(new File(harbor.path)).getTag().getFirst(FieldKey.GENRE));
		assertEquals("Jazz", GenreUtils.getGenreName(harbor.id, activity));
	}

	/** Album and artist edits say that tag files were written only when every one of them was. */
	@Test
	public void albumAndArtistEditsReportTagFilesThatWereNotWritten() throws Exception {
		ItemMenu.showAlbumMenu(AlbumHelper.getAlbumByName("Second Tide", activity), activity);
		AlertDialog editor = edit();
		// An empty album title yields the failure toast.
		field(editor, R.id.editText_tagedit_title).setText("");
		save(editor);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to update tag files"));

		// With night's file gone, the album edit still writes harbor but reports failure, since
		// not every file was written.
		assertTrue(new File(night.path).delete());
		ItemMenu.showAlbumMenu(AlbumHelper.getAlbumByName("Second Tide", activity), activity);
		editor = edit();
		field(editor, R.id.editText_tagedit_title).setText("Third Tide");
		save(editor);
		assertEquals("Third Tide", AudioFileIO.read(new File(harbor.path)).getTag().getFirst(FieldKey.ALBUM));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to update tag files"));

		// The artist edit over the same two tracks reports the same way.
		ItemMenu.showArtistMenu(ArtistQuery.findArtistByName("Ben Holt", activity), activity);
		editor = edit();
		field(editor, R.id.editText_tagedit_title).setText("Benjamin Holt");
		save(editor);
		assertEquals("Benjamin Holt", AudioFileIO.read(new File(harbor.path)).getTag().getFirst(FieldKey.ARTIST));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to update tag files"));
	}

	/** The tagged copy goes back to the SD card under the track's name; a copy that can't be made there leaves the track. */
	@Test
	public void copyBackToTheSdCardKeepsTheTrackUntilTheNewCopyIsWhole() throws Exception {
		File file = new File(night.path);
		// The untouched bytes are kept to prove a failed copy leaves the track alone.
		byte[] untagged = Files.readAllBytes(file.toPath());
		// The tagged copy is a cache file holding the bytes of the word tagged.
		File tagged = new File(activity.getCacheDir(), "tempMusicFile.mp3");
		Files.write(tagged.toPath(), "tagged".getBytes());

		// A document for the track's own name in its folder, made with the flag true; copying to
		// it returns false.
		DocumentFile full = new TreeLikeDocumentFile(file.getParentFile(), true).child(file.getName());
		assertFalse(TagEditorDialog.copyFileToDocument(activity, tagged, full));
		// The track's bytes are unchanged after the failed copy.
		assertArrayEquals(untagged, Files.readAllBytes(file.toPath()));

		// With the flag false the copy succeeds and replaces the track's content.
		assertTrue(TagEditorDialog.copyFileToDocument(activity, tagged,
				new TreeLikeDocumentFile(file.getParentFile(), false).child(file.getName())));
		assertEquals("tagged", new String(Files.readAllBytes(file.toPath())));
		assertEquals(2, file.getParentFile().list().length);
	}

	@Test
	public void unwritableFileAsksForSdCardAccess() throws Exception {
		// As root every existing file is writable: a file gone from storage is one the app can't write.
		assertTrue(new File(night.path).delete());
		ItemMenu.showTrackMenu(night, activity);
		AlertDialog editor = edit();
		// The main looper is run 300 ms ahead so delayed work, such as the warning, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// The warning is a second dialog, shown above the editor.
		assertTrue(warning != editor && warning.isShowing());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the warning starts a document tree picker for a result.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(423, picker.requestCode);
	}

	@Test
	public void settingsSdCardGrantIsStoredAndPersisted() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Clicking the sd_card_select preference starts the tree picker.
		ServiceRun.clickPreference(settings, "sd_card_select");
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
		// The picker's answer carries the tree URI with read and write grant flags.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		// The tree URI is saved as text under sd_card_uri, and hasSdCardUri sees it.
		assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(settings).getString("sd_card_uri", null));
		assertTrue(TagEditorDialog.hasSdCardUri(settings));
		// The grant is also persisted, with both read and write.
		UriPermission grant = settings.getContentResolver().getPersistedUriPermissions().get(0);
		assertEquals(tree, grant.getUri());
		assertTrue(grant.isReadPermission() && grant.isWritePermission());
	}

	/** Taps Edit in the menu shown last and returns the editor it opens. */
	private AlertDialog edit() {
		// Scans every row of the last dialog; with several Edit rows the last one is used, and -1
		// fails the assert below.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = menu.getListView();
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.equals against the adapter item, so only a String item can match.
			if (activity.getString(R.string.Edit).equals(list.getAdapter().getItem(i))) {
				position = i;
			}
		}
		assertTrue("Edit in the menu", position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// The click posts its work, so the main looper is idled and pending fragment transactions
		// run before the fragment is looked up by its tag dialog.
		shadowOf(Looper.getMainLooper()).idle();
		activity.getSupportFragmentManager().executePendingTransactions();
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// The fragment's own dialog is the editor.
		return (AlertDialog) fragment.getDialog();
	}

	private static EditText field(AlertDialog editor, int id) {
		// Fields are found by id in the editor's own views.
		return (EditText) editor.findViewById(id);
	}

	private void save(AlertDialog editor) throws Exception {
		// The positive button saves; run.settle lets the writes finish before the asserts read
		// files and MediaStore.
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
	}
}
