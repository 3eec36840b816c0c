/*
 * Drives the app's playlist features end to end under Robolectric with a paused main looper. Each
 * test seeds four tracks, creates playlists straight through PlaylistManager, then taps rows,
 * dialogs, popup menus and started activities the way a user would. Helpers turn list adapters
 * into row titles and member ids, so assertions compare what the screen draws with what
 * PlaylistManager stores. Taps are followed by driver.settle(), and work on AsyncTask's executor
 * is awaited with waitFor. The main field and the last started playlist intent are shared between
 * helpers, so openPlaylistsTab must run before openPlaylist, page or importFrom.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.browse.FavoritesFragment;
import com.ixvivio.bpcommon.browse.PlaylistsFragment;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.ViewPagerActivity;
import com.music.app.free.player.genre.SlidingMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlist jobs from the main screen: the Playlists and Favorites tabs, the playlist screen and its
 * track picker, creating, renaming, deleting and importing playlists, and the export switch of this build.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlaylistJobsTest {

	/**
	 * Holds the application, content and services for one test; tearDown stops its services.
	 */
	private final AppDriver driver = new AppDriver();
	/**
	 * Set by openPlaylistsTab or by a test that launches the main screen itself; page, row and
	 * result helpers read it, so it is null until one of those runs.
	 */
	private ViewPagerActivity main;
	private Track morning, river, night, harbor;
	/** What the main screen started last for a playlist. */
	private ShadowActivity.IntentForResult opened;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		// Each track is read back by the id in its inserted URI, so its fields are those the app's
		// own lookup returns. Ada Lane and Ben Holt each get two tracks, on First Songs and Second
		// Tide.
		morning = track(TestLibrary.addTrack(driver.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = track(TestLibrary.addTrack(driver.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		night = track(TestLibrary.addTrack(driver.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		harbor = track(TestLibrary.addTrack(driver.app, "Harbor", "Ben Holt", "Second Tide", "Rock", 2, 64));
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	private Track track(Uri uri) {
		// ContentUris.parseId takes the trailing number of the URI; the cast narrows the long id
		// to the int the lookup takes.
		return MediaUtils.getTrackById((int) ContentUris.parseId(uri), driver.app);
	}

	/** Launches the main screen and opens the Playlists page set from the left menu. */
	private PlaylistsFragment openPlaylistsTab() throws Exception {
		main = driver.launchMain().get();
		driver.clickMenu(main, main.getString(R.string.Playlists));
		// After the menu switch the pager's first page is the Playlists fragment; the cast fails
		// the test if it is not.
		return (PlaylistsFragment) page(0);
	}

	private Object page(int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Asks the adapter for the fragment at that index rather than a view, so the index is a
		// page number in the page set now shown.
		return ((PlayerPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static ListView listOf(PlaylistsFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.list_playlist);
	}

	/** The titles of the rows the list shows, header rows included. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no view to recycle, so the titles come straight from
			// the adapter even for rows that would be out of sight.
			rows.add(shownText(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The text a row shows; playlist rows draw their title with a SongTextView. */
	private static String shownText(View row) {
		// Searches the row depth first; a row without a SongTextView falls back to the driver's
		// plain text reader.
		SongTextView drawn = find(row, SongTextView.class);
		if (drawn == null) {
			return AppDriver.rowText(row);
		}
		try {
			// The title is read from SongTextView's private field named title by reflection.
			Field title = SongTextView.class.getDeclaredField("title");
			title.setAccessible(true);
			return (String) title.get(drawn);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test instead of returning a wrong title.
			throw new AssertionError(e);
		}
	}

	private static int rowOf(ListView list, String text) {
		int row = rows(list).indexOf(text);
		// On a miss the message lists every shown row, so the failure tells what the list held
		// instead.
		assertTrue(text + " in " + rows(list), row >= 0);
		return row;
	}

	private void tapRow(ListView list, String text) throws Exception {
		int row = rowOf(list, text);
		// performItemClick calls the list's item click listener with a freshly built view and the
		// adapter's id for that row, as a real tap would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		// The main looper is paused, so work the click posts runs only when the driver settles.
		driver.settle();
	}

	private void longPressRow(ListView list, String text) throws Exception {
		int row = rowOf(list, text);
		// Calls the long click listener directly with a fresh row view; a list without one throws
		// NullPointerException here.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row,
				list.getItemIdAtPosition(row));
		driver.settle();
	}

	private static AlertDialog latestDialog() {
		// Robolectric records the last dialog shown; the cast assumes it is an appcompat
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int button) throws Exception {
		// Clicks the given DialogInterface button, such as BUTTON_POSITIVE, then settles so the
		// dialog's handler runs.
		dialog.getButton(button).performClick();
		driver.settle();
	}

	/** Types the text into the dialog's input field. */
	private static void type(Dialog dialog, String text) {
		// Takes the first EditText in depth-first order under the dialog's window, so a dialog
		// with several fields gets the first one.
		EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
		assertNotNull(field);
		field.setText(text);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// The root itself is checked before its children, and the first match in child order wins;
		// null means no view of that type.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Playlist stored(String title) {
		// Reads PlaylistManager's store, not the screen; with two playlists of one title the first
		// listed wins, and null means none.
		for (Object p : PlaylistManager.listPlaylists(driver.app)) {
			if (title.equals(((Playlist) p).title)) {
				return (Playlist) p;
			}
		}
		return null;
	}

	private List<Integer> memberIds(Playlist playlist) {
		List<Integer> ids = new ArrayList<Integer>();
		// Keeps the stored order and any duplicate entries, which the duplicate and picker tests
		// depend on.
		for (Object t : PlaylistManager.getPlaylistTracks(driver.app, playlist.id)) {
			ids.add(((Track) t).id);
		}
		return ids;
	}

	private static List<Integer> ids(Track... tracks) {
		// Builds the expected id list in the order given, to compare with memberIds or shown.
		List<Integer> ids = new ArrayList<Integer>();
		for (Track t : tracks) {
			ids.add(t.id);
		}
		return ids;
	}

	/** Taps a playlist on the Playlists tab and opens the screen the app starts for it. */
	private ActivityController<PlaylistActivity> openPlaylist(String title) throws Exception {
		// Always taps on page 0 of main, so the Playlists tab must be the open page set.
		tapRow(listOf((PlaylistsFragment) page(0)), title);
		// Kept in the field so a test can later hand a result back to main with the same intent.
		opened = shadowOf(main).getNextStartedActivityForResult();
		// The request code and target class are checked before the screen is built from the very
		// intent main started.
		assertEquals(422, opened.requestCode);
		assertEquals(PlaylistActivity.class.getName(), opened.intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and makes the activity visible; settling
		// then lets the screen's first load finish.
		ActivityController<PlaylistActivity> screen = Robolectric.buildActivity(PlaylistActivity.class, opened.intent)
				.setup();
		driver.settle();
		return screen;
	}

	/** Runs the app until the condition holds (tasks on AsyncTask's own executor included). */
	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// Up to 200 rounds of settling plus a 10 ms sleep, about two seconds, because AsyncTask's
		// own executor runs on real threads that settling the looper alone does not wait for.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			driver.settle();
			Thread.sleep(10);
		}
		// Checked once more so a condition still false after the last round fails the test.
		assertTrue(done.getAsBoolean());
	}

	private static String snackbarText(Activity screen) {
		// Reads the snackbar message view by its id in the screen's hierarchy; if no snackbar was
		// shown this throws.
		return ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString();
	}

	/** The tracks the playlist screen lists, without its shuffle row. */
	private static List<Integer> shown(PlaylistActivity screen) {
		List<Integer> ids = new ArrayList<Integer>();
		// Starts at 1 because adapter position 0 is the shuffle row: three tracks give a count of
		// 4 and three ids.
		for (int i = 1; i < screen.playlistAdapter.getCount(); i++) {
			ids.add(screen.playlistAdapter.getSong(i).id);
		}
		return ids;
	}

	/** Opens the more menu of the playlist screen and taps the entry with this title. */
	private void more(PlaylistActivity screen, int titleId) throws Exception {
		screen.findViewById(R.id.btn_playlistactivity_more).performClick();
		// Robolectric keeps the most recent popup menu, which is the one the button just showed.
		android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		String title = screen.getString(titleId);
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			// contentEquals compares the String with the item's CharSequence title whatever its
			// class.
			if (title.contentEquals(item.getTitle())) {
				// The listener is taken from the shadow and called directly, the same as choosing
				// the entry.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				driver.settle();
				return;
			}
		}
		// Reached only when no entry matches, so a renamed or hidden menu entry fails with its
		// title.
		throw new AssertionError("no menu entry " + title);
	}

	// The Playlists and Favorites tabs

	@Test
	public void playlistsTabListsPlaylistsAndFavoritesTabListsFavorites() throws Exception {
		// Favorites is stored as an ordinary playlist under PlaylistManager's reserved name.
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night, harbor), driver.app));
		assertTrue(PlaylistManager.createPlaylist(PlaylistManager.FAVORITES_PLAYLIST_NAME, Arrays.asList(river),
				driver.app));
		PlaylistsFragment tab = openPlaylistsTab();
		// The create and import header rows come first, and the favorites playlist is not listed
		// beside Evening on this tab.
		assertEquals(Arrays.asList(main.getString(R.string.Create_new_playlist), main.getString(R.string.Import_playlist),
				"Evening"), rows(listOf(tab)));

		// Page 1 of the same page set is the Favorites tab, listing the favorites playlist's
		// tracks.
		FavoritesFragment favorites = (FavoritesFragment) page(1);
		ListView list = (ListView) favorites.getView().findViewById(R.id.list_albums);
		// Two rows for one favorite track: the track sits at position 1, so position 0 holds some
		// other row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(river.id, ((Track) list.getAdapter().getItem(1)).id);
	}

	// Create, rename and delete a playlist

	@Test
	public void playlistsTabCreatesRenamesAndDeletesAPlaylist() throws Exception {
		PlaylistsFragment tab = openPlaylistsTab();
		// The create header row opens a dialog with one input; the positive button saves under the
		// typed name.
		tapRow(listOf(tab), main.getString(R.string.Create_new_playlist));
		AlertDialog create = latestDialog();
		type(create, "Road Trip");
		press(create, DialogInterface.BUTTON_POSITIVE);
		Playlist created = stored("Road Trip");
		assertNotNull(created);
		// A new playlist starts with no tracks.
		assertTrue(memberIds(created).isEmpty());
		assertTrue(rows(listOf(tab)).contains("Road Trip"));

		longPressRow(listOf(tab), "Road Trip");
		// The long press shows a list dialog; this test uses position 0 to rename and, below,
		// position 1 to delete.
		ListView options = latestDialog().getListView();
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		driver.settle();
		AlertDialog rename = latestDialog();
		// Spaces are typed on both sides, yet the stored title is Long Road, so the name is
		// trimmed.
		type(rename, "  Long Road ");
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, stored("Road Trip"));
		// The same id under the new title shows rename changes the playlist in place rather than
		// making a new one.
		assertEquals(created.id, stored("Long Road").id);
		assertTrue(rows(listOf(tab)).contains("Long Road"));

		longPressRow(listOf(tab), "Long Road");
		options = latestDialog().getListView();
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 0);
		driver.settle();
		// The delete choice asks for confirmation; the positive button removes the playlist.
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, stored("Long Road"));
		assertFalse(rows(listOf((PlaylistsFragment) page(0))).contains("Long Road"));
	}

	/** Taps the row of the latest list dialog that shows this text. */
	private void choose(String text) throws Exception {
		// Compares String.valueOf of each adapter item, so items need not be Strings; the first
		// match is tapped.
		ListView list = latestDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				driver.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void trackMenuCreatesAPlaylistHoldingTheTrack() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night, harbor), driver.app));
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();
		// Position 2 is the second track because position 0 is the shuffle row: here it is harbor
		// of night, harbor. The row view is passed as null.
		screen.trackList.getOnItemLongClickListener().onItemLongClick(screen.trackList, null, 2, 2);
		driver.settle();
		choose(screen.getString(R.string.Add_to_Playlist));
		// The create entry of the playlist chooser shows the create string after a dash and a
		// space.
		choose("- " + screen.getString(R.string.Create_new_playlist));
		AlertDialog create = latestDialog();
		type(create, "Harbor Only");
		press(create, DialogInterface.BUTTON_POSITIVE);
		// The new playlist holds only the long-pressed track.
		assertEquals(ids(harbor), memberIds(stored("Harbor Only")));
	}

	// Open and edit a playlist

	@Test
	public void openedPlaylistListsItsTracksAndPlaysFromTheTappedOne() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night, morning, harbor), driver.app));
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();
		// The header shows the playlist title, and the list keeps the stored order, not title or
		// artist order.
		assertEquals("Evening", ((TextView) screen.findViewById(R.id.tv_album_title)).getText().toString());
		assertEquals(ids(night, morning, harbor), shown(screen));

		ListView list = screen.trackList;
		// Position 2 is morning (0 shuffle row, 1 night, 2 morning); playback must start from it.
		list.performItemClick(null, 2, 0);
		driver.settle();
		assertEquals(morning.id, PlaybackController.getInstance().currentTrackId);
	}

	@Test
	public void playlistScreenSortsDragsAndSwipeRemovesWithUndo() throws Exception {
		// Stored order alternates the artists: Ben, Ada, Ben, Ada.
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(harbor, morning, night, river), driver.app));
		Playlist evening = stored("Evening");
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();

		// Sorting by artist ascending puts both Ada Lane tracks before both Ben Holt tracks:
		// morning, river, night, harbor.
		more(screen, R.string.sort_artist_asc);
		List<Integer> byArtist = ids(morning, river, night, harbor);
		// The store is rewritten at once while the screen reloads in the background, hence waitFor
		// for the shown list.
		assertEquals(byArtist, memberIds(evening));
		waitFor(() -> byArtist.equals(shown(screen)));

		// Adapter positions count the shuffle row: position 4 is harbor and position 1 is the
		// first track slot, so harbor moves to the front.
		screen.trackList.moveItem(4, 1);
		driver.settle();
		assertEquals(ids(harbor, morning, river, night), memberIds(evening));
		assertEquals(ids(harbor, morning, river, night), shown(screen));

		// Position 2 is now morning; removal updates the store and the list at once and shows a
		// snackbar naming it.
		screen.trackList.removeItem(2);
		driver.settle();
		assertEquals(ids(harbor, river, night), memberIds(evening));
		assertEquals(ids(harbor, river, night), shown(screen));
		assertEquals(screen.getString(R.string.X_Removed, "Morning Light"), snackbarText(screen));
		// The snackbar action undoes the removal, putting morning back at its old place in both
		// store and list.
		screen.findViewById(R.id.snackbar_action).performClick();
		driver.settle();
		assertEquals(ids(harbor, morning, river, night), memberIds(evening));
		assertEquals(ids(harbor, morning, river, night), shown(screen));
	}

	@Test
	public void playlistScreenRemovesDuplicatesAndFinishesWithOkWhenDeleted() throws Exception {
		// night is stored twice, at the first and third places.
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night, morning, night), driver.app));
		Playlist evening = stored("Evening");
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();

		// Later copies are dropped and the first kept, leaving night, morning; the snackbar gives
		// the count as the string 1.
		more(screen, R.string.remove_duplicates);
		assertEquals(ids(night, morning), memberIds(evening));
		assertEquals(screen.getString(R.string.X_duplicates_removed, "1"), snackbarText(screen));
		waitFor(() -> ids(night, morning).equals(shown(screen)));

		// Deleting needs confirmation; afterwards the screen finishes with RESULT_OK.
		more(screen, R.string.Delete);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, stored("Evening"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Robolectric does not pass results between activities on its own, so the result is
		// delivered to main with the intent openPlaylist kept; main then drops Evening from its
		// list.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
		driver.settle();
		assertFalse(rows(listOf((PlaylistsFragment) page(0))).contains("Evening"));
	}

	// Add tracks to a playlist with the picker

	/** Whether the picker marks the row as a member of the playlist. */
	private static boolean marked(ListView list, int row) {
		// The picker marks member rows with a ColorDrawable background of non-zero color; a zero
		// color, another drawable or none counts as unmarked.
		android.graphics.drawable.Drawable background = list.getAdapter().getView(row, null, list).getBackground();
		return background instanceof android.graphics.drawable.ColorDrawable
				&& ((android.graphics.drawable.ColorDrawable) background).getColor() != 0;
	}

	@Test
	public void pickerTogglesTracksInAndOutOfThePlaylist() throws Exception {
		// night appears twice, which the second tap below relies on.
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night, harbor, night), driver.app));
		Playlist evening = stored("Evening");
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();

		// The add button starts the picker for a result; the test builds the picker from that
		// intent.
		screen.findViewById(R.id.btn_playlistactivity_add).performClick();
		ShadowActivity.IntentForResult adding = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(290, adding.requestCode);
		PlaylistAddingActivity picker = Robolectric.buildActivity(PlaylistAddingActivity.class, adding.intent).setup()
				.get();
		ListView list = (ListView) picker.findViewById(R.id.list_songs);
		// The picker loads its track list in the background, so the test waits for all four rows.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Picker rows are the whole library in title order, not the playlist.
		assertEquals(Arrays.asList("Harbor", "Morning Light", "Night Drive", "River Road"), rows(list));
		// Row 2 (Night Drive) is marked as a member and row 1 (Morning Light) is not.
		assertTrue(marked(list, 2));
		assertFalse(marked(list, 1));

		// Tapping a track not in the playlist appends it once at the end and marks its row.
		tapRow(list, "Morning Light");
		assertEquals(ids(night, harbor, night, morning), memberIds(evening));
		assertTrue(marked(list, 1));
		// Tapping a member removes every copy of it: both nights go, leaving harbor, morning.
		tapRow(list, "Night Drive");
		assertEquals(ids(harbor, morning), memberIds(evening));
		assertFalse(marked(list, 2));

		picker.findViewById(R.id.btn_playlistactivity_close).performClick();
		assertTrue(picker.isFinishing());
		// The picker's own result code is handed back to the playlist screen, which then reloads
		// to match the store.
		shadowOf(screen).receiveResult(adding.intent, shadowOf(picker).getResultCode(), null);
		waitFor(() -> ids(harbor, morning).equals(shown(screen)));
	}

	@Test
	public void pickerSearchListsOnlyMatchingTracks() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night), driver.app));
		openPlaylistsTab();
		PlaylistActivity screen = openPlaylist("Evening").get();
		screen.findViewById(R.id.btn_playlistactivity_add).performClick();
		PlaylistAddingActivity picker = Robolectric.buildActivity(PlaylistAddingActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_songs);
		waitFor(() -> list.getAdapter().getCount() == 4);

		TextView info = (TextView) picker.findViewById(R.id.tv_addplaylisttracks_info);
		((EditText) picker.findViewById(R.id.tv_addplaylisttracks_search)).setText("zzzz");
		// No title or artist contains zzzz, so the list empties and the info line shows.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("No tracks found", info.getText().toString());

		((EditText) picker.findViewById(R.id.tv_addplaylisttracks_search)).setText("ben");
		// ben matches the artist Ben Holt regardless of case, giving his two tracks in title
		// order.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Harbor", "Night Drive"), rows(list));
		// Night Drive, at row 1, stays marked as the playlist's only track.
		assertTrue(marked(list, 1));
		assertEquals(View.GONE, info.getVisibility());
	}

	// Import an M3U playlist

	private static File m3u(String folder, String name, String... lines) throws Exception {
		// FileOutputStream does not create folders, so the folder under external storage must
		// already exist.
		File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Lines are joined with newlines, end with one, and are written as UTF-8.
			out.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Taps the import row of the Playlists tab and returns the file the picker hands back to the main screen. */
	private void importFrom(Uri picked) throws Exception {
		// The import header row starts a content picker; the test answers in its place with the
		// chosen URI.
		tapRow(listOf((PlaylistsFragment) page(0)), main.getString(R.string.Import_playlist));
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(424, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// RESULT_OK with the picked URI as data is the answer main's result handler reads for an
		// import.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		driver.settle();
	}

	@Test
	public void importRowCreatesAPlaylistNamedAfterThePickedFile() throws Exception {
		// The file mixes a header line, a bare file name, morning's absolute path and a name no
		// track has; the expected members show the bare name resolves to harbor, the path to
		// morning, and the unknown name is dropped.
		File file = m3u("Music/Second Tide", "Road Trip.m3u", "#EXTM3U", "Harbor.mp3", morning.path, "Gone.mp3");
		openPlaylistsTab();
		importFrom(Uri.fromFile(file));

		assertEquals(main.getString(R.string.playlist_import_success), ShadowToast.getTextOfLatestToast());
		// The playlist is named after the file without its .m3u extension.
		Playlist imported = stored("Road Trip");
		assertNotNull(imported);
		assertEquals(ids(harbor, morning), memberIds(imported));
		assertTrue(rows(listOf((PlaylistsFragment) page(0))).contains("Road Trip"));
	}

	@Test
	public void importResolvesAStorageDocumentPathAndReportsAFileWithoutKnownTracks() throws Exception {
		// Two files in Music: one listing river's path, one listing only an unknown name.
		m3u("Music", "mix.m3u", river.path);
		m3u("Music", "strangers.m3u", "Nobody.mp3");
		openPlaylistsTab();

		// A storage document URI whose encoded document id names Music/mix.m3u on primary storage;
		// the import resolves it to that file.
		importFrom(Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fmix.m3u"));
		assertEquals(main.getString(R.string.playlist_import_success), ShadowToast.getTextOfLatestToast());
		assertEquals(ids(river), memberIds(stored("mix")));

		importFrom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Music/strangers.m3u")));
		// With no known track in the file the import reports failure and creates no playlist.
		assertEquals(main.getString(R.string.playlist_import_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, stored("strangers"));
	}

	// Export a playlist to M3U

	@Test
	public void playlistMenuOffersNoExportInThisBuild() throws Exception {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night), driver.app));
		// The preference is committed before launch so the left menu built at launch sees it; the
		// test then looks for Evening among the menu rows.
		PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("slidingmenu_playlist", true).commit();
		main = driver.launchMain().get();
		SlidingMenuFragment menu = (SlidingMenuFragment) main.getSupportFragmentManager().findFragmentByTag("slidingmenu");
		ListView list = menu.getListView();
		int row = -1;
		// No break: with several rows titled Evening the last one is used, and -1 means none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Evening".equals(String.valueOf(list.getAdapter().getItem(i)))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		// The long click listener is called directly with a null view at the found row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		driver.settle();

		ListView actions = latestDialog().getListView();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			entries.add(String.valueOf(actions.getAdapter().getItem(i)));
		}
		// The exact list pins both the entries and their order; export is not among them.
		assertEquals(Arrays.asList(main.getString(R.string.Play), main.getString(R.string.Play_Next),
				main.getString(R.string.Queue), main.getString(R.string.Delete), main.getString(R.string.Rename),
				main.getString(R.string.Add_tracks_to_playlist)), entries);
		assertFalse(entries.contains(main.getString(R.string.export)));
		// No Evening.m3u appears at the storage root either.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Evening.m3u").exists());
	}
}
