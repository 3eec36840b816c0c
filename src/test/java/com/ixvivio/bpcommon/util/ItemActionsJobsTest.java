/*
 * Robolectric tests that launch real screens over a three-track test library, long-press list rows
 * to open MediaDialogs, tap dialog rows by their text and confirm, then check MediaStore
 * playlists, files on disk and the PlaybackController queue. ServiceRun supplies the app context,
 * settles queued work and is stopped after every test, and each launched screen is recorded so
 * tearDown can take it through its lifecycle to destroyed. Lists load off the main thread, so the
 * row lookups poll with await before pressing. Search results are picked by a media type code and
 * a title.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.NewArtistActivity;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The dialogs of MediaDialogs reached from the screens: the tracks dialog of search, the artist menu's albums
 * and info rows, the playlist menu, add to playlist and deleting music.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ItemActionsJobsTest {

	/**
	 * Owns the app context used throughout, plus settle(); its player is reset in setUp and
	 * stopped in tearDown.
	 */
	private final ServiceRun run = new ServiceRun();
	/**
	 * Every controller created by launch, kept so tearDown can close each screen.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private Track morning, river, night;

	@Before
	public void setUp() throws Exception {
		ServiceRun.resetPlayer();
		// The preference helpers keep the preferences of the first context they saw.
		ReflectionHelpers.setStaticField(UiPreferences.class, "prefs", null);
		PlayerSettings.prefs = null;
		TestLibrary.install();
		// Two tracks share artist "Ada Lane" and album "First Songs", so searching "Ada" finds
		// exactly morning and river, while night stays outside it.
		morning = track(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = track(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		night = track(TestLibrary.addTrack(run.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
	}

	@After
	public void tearDown() {
		// Each screen is taken through pause, stop and destroy before the service run stops.
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		run.stop();
	}

	private Track track(Uri uri) {
		// The row id is taken from the end of the inserted content URI and narrowed to int to look
		// the track up.
		return MediaUtils.getTrackById((int) ContentUris.parseId(uri), run.app);
	}

	private <T extends Activity> T launch(Class<T> type) throws Exception {
		ActivityController<T> screen = Robolectric.buildActivity(type,
				new Intent(Intent.ACTION_MAIN).setClassName(run.app, type.getName())).setup();
		screens.add(screen);
		run.settle();
		return screen.get();
	}

	/**
	 * Runs the app until the condition holds: a task just handed to a new pool thread is not yet seen as busy, so
	 * one settle may return before a list has loaded.
	 */
	private void await(BooleanSupplier condition) throws Exception {
		// Polls for at most 100 rounds of 10 ms plus a settle, about one second. It does not fail
		// on timeout; callers assert afterwards.
		for (int round = 0; round < 100 && !condition.getAsBoolean(); round++) {
			Thread.sleep(10);
			run.settle();
		}
	}

	/** The position of the row of the tracks tab that shows this title, -1 if none. */
	private static int trackRow(ViewPagerActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.list_songs);
		// Row 0 is never considered, so a found row is always above 0, which is why callers test
		// for > 0.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Track row = (Track) list.getAdapter().getItem(i);
			if (row != null && title.equals(row.title))
				return i;
		}
		return -1;
	}

	private void longPressTrack(ViewPagerActivity main, String title) throws Exception {
		// The position is looked up again after waiting, because the list may have reloaded while
		// await ran.
		await(() -> trackRow(main, title) > 0);
		int position = trackRow(main, title);
		assertTrue("no track row " + title, position > 0);
		longPress((ListView) main.findViewById(R.id.list_songs), position);
	}

	/** Opens search on the query the user searched last, which it searches again. */
	private SearchActivity search(String query) throws Exception {
		// Search reads "last_search" when it opens, so storing the query first makes the screen
		// run that search.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("last_search", query).commit();
		return launch(SearchActivity.class);
	}

	private static int result(ListView results, int type, String title) {
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			MediaItem item = (MediaItem) results.getAdapter().getItem(i);
			// Both the media type code and the title must match. Null items, and items with
			// another type and the same title, are passed over.
			if (item != null && item.getMediaType() == type && title.equals(item.title))
				return i;
		}
		return -1;
	}

	/** Long-presses the search result of this type and title. */
	private void longPressResult(SearchActivity search, int type, String title) throws Exception {
		ListView results = (ListView) search.findViewById(R.id.lv_searchmusic_musiclist);
		await(() -> result(results, type, title) >= 0);
		int position = result(results, type, title);
		assertTrue("no search result " + title, position >= 0);
		longPress(results, position);
	}

	private void longPress(ListView list, int position) throws Exception {
		// The row view is built fresh from the adapter rather than taken from the screen. The
		// listener must return true, meaning it handled the press.
		View row = list.getAdapter().getView(position, null, list);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		assertTrue(listener.onItemLongClick(list, row, position, list.getAdapter().getItemId(position)));
		run.settle();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title() {
		// The dialog title is read from the appcompat alertTitle view of the dialog shown last.
		return ((TextView) latest().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	/** Taps the row showing this text in the list dialog shown last. */
	private void tap(String text) throws Exception {
		ListView list = latest().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by equality of the adapter's item with the text, so the label must
			// match exactly, including any prefix.
			if (text.equals(list.getAdapter().getItem(i))) {
				// The position is passed as the row id as well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				run.settle();
				return;
			}
		}
		// Failing here names the missing row instead of going on with the wrong dialog.
		throw new AssertionError("no row " + text);
	}

	private void tap(int labelId) throws Exception {
		tap(run.app.getString(labelId));
	}

	private void confirm() throws Exception {
		// Presses the positive button of the dialog shown last, then lets the resulting work run.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
	}

	/** The audio ids of the named MediaStore playlist in play order; null if there is no such playlist. */
	private List<Integer> members(String name) {
		Cursor found = run.app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { name }, null);
		// null means no playlist has this name, which is kept apart from an existing but empty
		// playlist.
		if (!found.moveToFirst()) {
			found.close();
			return null;
		}
		long id = found.getLong(0);
		found.close();
		// Members are read in PLAY_ORDER, so the list follows the playlist's order, not insertion
		// into the table.
		Cursor c = run.app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
				new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		List<Integer> ids = new ArrayList<>();
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();
		return ids;
	}

	private boolean inMediaStore(Track track) {
		Cursor c = run.app.getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.id), null, null, null, null);
		// A null cursor counts as not found, as does an empty one.
		boolean found = c != null && c.moveToFirst();
		if (c != null)
			c.close();
		return found;
	}

	private static List<Integer> ids(Track... tracks) {
		List<Integer> ids = new ArrayList<>();
		for (Track t : tracks)
			ids.add(t.id);
		return ids;
	}

	/** The upcoming queue in play order (the controller's stack has the next track last). */
	private List<Integer> upcoming() {
		List<Integer> ids = new ArrayList<>();
		// Each id is put at the front, reversing the stack: raw ids [river, morning] become
		// [morning, river].
		for (int id : PlaybackController.getInstance().getUpcomingIds())
			ids.add(0, id);
		return ids;
	}

	// Add to playlist

	@Test
	public void trackMenuAddsTheTrackToTheChosenPlaylist() throws Exception {
		// The playlist starts with morning, so the added track should come after it.
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(morning), run.app));
		ViewPagerActivity main = launch(ViewPagerActivity.class);
		longPressTrack(main, "Night Drive");
		tap(R.string.Add_to_Playlist);
		tap("Evening");
		assertEquals(ids(morning, night), members("Evening"));
	}

	// Multi-track actions dialog

	@Test
	public void searchTracksHeaderQueuesEveryFoundTrack() throws Exception {
		// Night is playing first, so the found tracks go into the upcoming queue and night stays
		// current.
		assertTrue(MediaUtils.playTrackList(run.app, Arrays.asList(night)));
		SearchActivity search = search("Ada");
		longPressResult(search, 4, run.app.getString(R.string.Tracks_uppercase));
		// The title counts the tracks found: "Ada" matches two.
		assertEquals("2 " + run.app.getString(R.string.tracks_lowercase), title());
		tap(R.string.Queue);
		assertEquals(ids(morning, river), upcoming());
		assertEquals(night.id, PlaybackController.getInstance().currentTrackId);
	}

	@Test
	public void tracksDialogMakesANewPlaylistOfTheTracks() throws Exception {
		SearchActivity search = search("Ada");
		longPressResult(search, 4, run.app.getString(R.string.Tracks_uppercase));
		tap(R.string.Add_to_Playlist);
		// The create row's text carries a "- " prefix before the label, and tap needs the exact
		// text.
		tap("- " + run.app.getString(R.string.Create_new_playlist));
		// The name field is found by walking the dialog's view tree for the first EditText.
		EditText name = find(latest().getWindow().getDecorView(), EditText.class);
		name.setText("Road Trip");
		confirm();
		assertEquals(ids(morning, river), members("Road Trip"));
	}

	// Delete music files

	@Test
	public void trackMenuDeleteRemovesFileAndRow() throws Exception {
		ViewPagerActivity main = launch(ViewPagerActivity.class);
		longPressTrack(main, "Night Drive");
		tap(R.string.Delete);
		confirm();
		// Deleting removes both the file and its MediaStore row, while the other tracks' rows
		// stay.
		assertFalse(new File(night.path).exists());
		assertFalse(inMediaStore(night));
		assertTrue(inMediaStore(morning));
		// The track list reloads on its own after the delete, so the test waits for the row to go.
		await(() -> trackRow(main, "Night Drive") == -1);
		assertEquals(-1, trackRow(main, "Night Drive"));
	}

	@Test
	public void tracksDialogDeletesEveryFoundTrack() throws Exception {
		SearchActivity search = search("Ada");
		longPressResult(search, 4, run.app.getString(R.string.Tracks_uppercase));
		tap(R.string.Delete);
		confirm();
		assertFalse(new File(morning.path).exists());
		assertFalse(new File(river.path).exists());
		assertFalse(inMediaStore(river));
		// Only the tracks found by "Ada" are deleted; night's file is untouched.
		assertTrue(new File(night.path).exists());
	}

	// Artist menu: the rows after play, queue and play next

	@Test
	public void artistMenuListsTheAlbumsAndOpensTheArtist() throws Exception {
		SearchActivity search = search("Ada");
		longPressResult(search, 2, "Ada Lane");
		tap(R.string.Artist_albums);
		assertEquals("Ada Lane", title());
		// Ada Lane has a single album, so it is the first row of the albums dialog.
		assertEquals("First Songs", latest().getListView().getAdapter().getItem(0));

		// A second long-press opens the artist menu again for the info row.
		longPressResult(search, 2, "Ada Lane");
		tap(R.string.Artist_info);
		Intent artist = shadowOf(search).getNextStartedActivity();
		// The info row starts NewArtistActivity with the Artist passed as a serializable "Artist"
		// extra.
		assertEquals(NewArtistActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals("Ada Lane", ((Artist) artist.getSerializableExtra("Artist")).title);
	}

	// Playlist menu

	@Test
	public void playlistMenuDeleteRemovesThePlaylist() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night), run.app));
		SearchActivity search = search("Evening");
		longPressResult(search, 8, "Evening");
		tap(R.string.Delete);
		// Delete on a playlist asks for confirmation under its own title before anything is
		// removed.
		assertEquals(run.app.getString(R.string.Delete_Playlist), title());
		confirm();
		assertNull(members("Evening"));
		// Removing the playlist leaves the member tracks' files in place.
		assertTrue(new File(night.path).exists());
	}

	/** Row 1 hands the tracks to MediaUtils.playTracksShuffled, which (despite its name) queues them next in order. */
	@Test
	public void playlistMenuPlayNextPutsItsTracksNextInOrder() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(river, morning), run.app));
		// Night plays first so that the playlist's tracks land in the upcoming queue.
		assertTrue(MediaUtils.playTrackList(run.app, Arrays.asList(night)));
		SearchActivity search = search("Evening");
		longPressResult(search, 8, "Evening");
		tap(R.string.Play_Next);
		assertEquals(ids(river, morning), upcoming());
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// A depth-first walk that returns the first view of the type in pre-order, the root itself
		// included, or null if none is found.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
