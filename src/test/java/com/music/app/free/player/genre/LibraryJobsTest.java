/*
 * Robolectric tests that drive the main screen's library tabs the way a user would, through the
 * LibrarySteps helpers, with the looper paused. Before each test, setUp resets static state and
 * installs the test library. Most tests then launch the main screen with the sample library, tap
 * or long-press rows and buttons, and check the resulting queue, stored preferences, started
 * intents or open dialogs. Because the looper is paused, posted work runs only when settle is
 * called, so each UI action is followed by a settle before anything is asserted.
 */
package com.music.app.free.player.genre;

import static com.music.app.free.player.LibrarySteps.press;
import static com.music.app.free.player.LibrarySteps.queue;
import static com.music.app.free.player.LibrarySteps.rows;
import static com.music.app.free.player.LibrarySteps.settle;
import static com.music.app.free.player.LibrarySteps.tab;
import static com.music.app.free.player.LibrarySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.BrowseAlbumDialogFragment;
import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.adapter.AbstractTrackAdapter;
import com.ixvivio.bpcommon.browse.BookmarkFragment;
import com.ixvivio.bpcommon.browse.RecentlyAddedFragment;
import com.ixvivio.bpcommon.browse.MultiSelectFragment;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.NewArtistActivity;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import lib.collections.primitive.lists.IntArrayList;

/** The library tabs and what they open, from the main screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LibraryJobsTest {

	/**
	 * Owns the application under test and the services it starts; tearDown stops them so a running
	 * player doesn't carry over into the next test.
	 */
	private final AppDriver driver = new AppDriver();
	private ViewPagerActivity main;

	@Before
	public void setUp() throws Exception {
		LibrarySteps.reset();
		// A static field keeps its value between tests in one process, so it is reset to false
		// each time. That keeps the recently added list short and ending in its "More…" footer,
		// which recentAndMostPlayedListsPlayTheirTracks counts on.
		ReflectionHelpers.setStaticField(RecentlyAddedFragment.class, "showAll", false);
		TestLibrary.install();
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	private void launch() throws Exception {
		// The library is filled before the activity starts, so the first load already sees it;
		// tracksTabRetriesAnEmptyLibrary skips this to start with no music.
		TestLibrary.addSampleLibrary(driver.app);
		main = driver.launchMain().get();
		// Runs the loads and layout posted during launch, which the paused looper would otherwise
		// hold back.
		settle(driver);
	}

	private static AbsListView list(Fragment page, int id) {
		return (AbsListView) page.getView().findViewById(id);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(driver.app);
	}

	/** A tapped track plays with the whole list queued from it. */
	@Test
	public void tracksTabPlaysFromTheTappedTrack() throws Exception {
		launch();
		AbsListView songs = list(tab(main, driver, 0), R.id.list_songs);
		// Row 0 is the Shuffle Play row, so the tracks start at row 1; tapping row 2 plays Morning
		// Light and queues it with the two tracks after it.
		assertEquals(Arrays.asList("Shuffle Play", "Harbor", "Morning Light", "Night Drive", "River Road"), rows(songs));
		tap(songs, 2, driver);
		assertEquals(Arrays.asList("Morning Light", "Night Drive", "River Road"), queue(main));
		assertTrue(PlaybackController.getInstance().playing);
	}

	/** With no music the tab says so and offers Retry, which loads what has arrived since. */
	@Test
	public void tracksTabRetriesAnEmptyLibrary() throws Exception {
		main = driver.launchMain().get();
		settle(driver);
		Fragment page = tab(main, driver, 0);
		View retry = page.getView().findViewById(R.id.tv_songfragment_retry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_songfragment_info).getVisibility());

		// These tracks arrive after the first, empty load, so only the Retry click can bring them
		// into the list.
		TestLibrary.addSampleLibrary(driver.app);
		retry.performClick();
		settle(driver);
		assertEquals(View.GONE, retry.getVisibility());
		// Five rows are the Shuffle Play row plus the four sample tracks.
		assertEquals(5, rows(list(page, R.id.list_songs)).size());
	}

	/** Row 0 shuffles all, long-pressed plays all in order; a sort choice is stored and reorders the list. */
	@Test
	public void tracksTabShuffleRowAndSort() throws Exception {
		launch();
		AbsListView songs = list(tab(main, driver, 0), R.id.list_songs);
		// press reports whether the long press was handled; a long press plays all four tracks in
		// list order, unshuffled.
		assertTrue(press(songs, 0, driver));
		assertEquals(Arrays.asList("Harbor", "Morning Light", "Night Drive", "River Road"), queue(main));
		tap(songs, 0, driver);
		// The shuffle order varies from run to run, so the queue is sorted before it is compared.
		List<String> shuffled = queue(main);
		Collections.sort(shuffled);
		assertEquals(Arrays.asList("Harbor", "Morning Light", "Night Drive", "River Road"), shuffled);

		// The overflow button on the shuffle row opens the sort popup.
		songs.getChildAt(0).findViewById(R.id.img_songlist_overflow).performClick();
		LibrarySteps.pickPopup(ShadowPopupMenu.getLatestPopupMenu(), "Artist Z-A", driver);
		// The choice is stored as a sort clause string, which is then used to reorder the list.
		assertEquals("artist_key DESC", prefs().getString("Track_Sorting_Library", null));
		// Sorting by artist Z-A puts Ben Holt's two tracks in rows 1 and 2, but their order within
		// that artist isn't fixed, so the rows are compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("Night Drive", "Harbor")), new HashSet<>(rows(songs).subList(1, 3)));
	}

	/**
	 * With tracks selected, the tracks tab shows the bar with their count; Queue appends them and closes the bar.
	 * (Nothing in the app enters selection: the test sets the selection the bar reads.)
	 */
	@Test
	public void multiSelectBarQueuesTheSelectedTracks() throws Exception {
		IntArrayList selected = new IntArrayList();
		selected.a(1);
		selected.a(3);
		// The selection and the shown flag are set before launch so that the tracks tab builds its
		// bar from them.
		AbstractTrackAdapter.trackIndex = selected;
		ReflectionHelpers.setStaticField(MultiSelectFragment.class, "multiSelectShown", true);
		launch();
		View page = tab(main, driver, 0).getView();
		assertEquals("2", ((TextView) page.findViewById(R.id.tv_multi_num)).getText().toString());

		page.findViewById(R.id.tv_multi_queue).performClick();
		settle(driver);
		List<String> queued = queue(main);
		// Queue appends to what is already queued, so only the last two entries are checked.
		assertEquals(Arrays.asList("Harbor", "Night Drive"), queued.subList(queued.size() - 2, queued.size()));
		// Once the bar closes, its views are gone and the shared selection is cleared.
		assertNull(page.findViewById(R.id.tv_multi_queue));
		assertNull(AbstractTrackAdapter.trackIndex);
	}

	/** Tapping an artist opens the artist page for it. */
	@Test
	public void artistsTabOpensTheArtistPage() throws Exception {
		launch();
		AbsListView artists = list(tab(main, driver, 1), R.id.gridview_album);
		assertEquals(Arrays.asList("Ada Lane", "Ben Holt"), rows(artists));
		tap(artists, 1, driver);
		// Robolectric records started activities instead of running them, so the intent is read
		// back and checked.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NewArtistActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Ben Holt", ((Artist) opened.getSerializableExtra("Artist")).title);
	}

	/** With the list layouts chosen, the artists and albums tabs open the same artist page and dialog. */
	@Test
	public void listLayoutsOpenTheArtistAndTheAlbum() throws Exception {
		// commit writes the settings before launch, so the tabs build list layouts and the list id
		// changes from gridview_album to list_albums.
		prefs().edit().putString("artistlist_type", "List").putString("albumlist_type", "List").commit();
		launch();
		AbsListView artists = list(tab(main, driver, 1), R.id.list_albums);
		assertEquals("Ben Holt", rows(artists).get(1));
		tap(artists, 1, driver);
		assertEquals("Ben Holt", ((Artist) shadowOf(main).getNextStartedActivity().getSerializableExtra("Artist")).title);

		AbsListView albums = list(tab(main, driver, 2), R.id.list_albums);
		assertEquals("Second Tide", rows(albums).get(1));
		tap(albums, 1, driver);
		BrowseAlbumDialogFragment dialog = (BrowseAlbumDialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		// Row 0 of the album dialog's list is the album title header.
		assertEquals("Second Tide", rows(list(dialog, R.id.list_browseplaylist)).get(0));
	}

	/** An album opens its dialog; a tapped track plays the album from it. */
	@Test
	public void albumDialogPlaysTheAlbumFromTheTappedTrack() throws Exception {
		launch();
		AbsListView albums = list(tab(main, driver, 2), R.id.gridview_album);
		assertEquals(Arrays.asList("First Songs", "Second Tide"), rows(albums));
		tap(albums, 1, driver);
		BrowseAlbumDialogFragment dialog = (BrowseAlbumDialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		AbsListView tracks = list(dialog, R.id.list_browseplaylist);
		// The dialog lists the header, the shuffle row, and then the numbered tracks, so row 3 is
		// Harbor.
		assertEquals(Arrays.asList("Second Tide", "Shuffle Play", "1. Night Drive", "2. Harbor"), rows(tracks));

		tap(tracks, 3, driver);
		// Playing from Harbor leaves only Harbor in the queue, and the album's earlier track Night
		// Drive goes to the front of historyQueue.
		assertEquals(Arrays.asList("Harbor"), queue(main));
		assertEquals("Night Drive", MediaUtils.getTrackById(
				PlaybackController.getInstance().historyQueue.get(0).getId(), main).title);
	}

	/** Play replaces the queue with the album and closes the dialog; Queue appends it. */
	@Test
	public void albumDialogPlayAndQueueButtons() throws Exception {
		launch();
		tap(list(tab(main, driver, 2), R.id.gridview_album), 1, driver);
		BrowseAlbumDialogFragment dialog = (BrowseAlbumDialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.tv_browsealbum_play).performClick();
		settle(driver);
		// Play replaces the queue with Second Tide's two tracks.
		assertEquals(Arrays.asList("Night Drive", "Harbor"), queue(main));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

		tap(list(tab(main, driver, 2), R.id.gridview_album), 0, driver);
		dialog = (BrowseAlbumDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.tv_browsealbum_queue).performClick();
		settle(driver);
		// Queue appends First Songs' two tracks after the current ones.
		assertEquals(Arrays.asList("Night Drive", "Harbor", "Morning Light", "River Road"), queue(main));
	}

	/** A genre opens its screen; a tapped track plays the genre from it; row 0 shuffles all and closes. */
	@Test
	public void genreScreenPlaysItsTracks() throws Exception {
		launch();
		AbsListView genres = list(tab(main, driver, 3), R.id.list_albums);
		assertEquals(Arrays.asList("Pop", "Rock"), rows(genres));
		tap(genres, 1, driver);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(422, opened.requestCode);
		// The started genre screen is not run by Robolectric, so the test builds it from the
		// recorded intent and then settles it.
		GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, opened.intent).setup().get();
		settle(driver);
		AbsListView tracks = (AbsListView) genre.findViewById(R.id.list_songs);
		assertEquals(Arrays.asList("Shuffle Play", "Night Drive", "Harbor"), rows(tracks));

		tap(tracks, 2, driver);
		// The Rock genre lists Night Drive before Harbor, so tapping row 2 plays from Harbor and
		// leaves it as the only track queued.
		assertEquals(Arrays.asList("Harbor"), queue(genre));
		tap(tracks, 0, driver);
		assertEquals(new HashSet<>(Arrays.asList("Night Drive", "Harbor")), new HashSet<>(queue(genre)));
		// The shuffle row queues both genre tracks and finishes the genre screen.
		assertTrue(genre.isFinishing());
	}

	/** An empty genre offers to delete it; deleting removes the genre row and closes with RESULT_OK. */
	@Test
	public void emptyGenreIsDeleted() throws Exception {
		// The Jazz genre row is inserted with no tracks before launch; it sorts first and is the
		// empty genre the test opens.
		ContentValues jazz = new ContentValues();
		jazz.put(MediaStore.Audio.Genres.NAME, "Jazz");
		driver.app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, jazz);
		launch();
		AbsListView genres = list(tab(main, driver, 3), R.id.list_albums);
		assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), rows(genres));
		tap(genres, 0, driver);
		GenreActivity genre = Robolectric.buildActivity(GenreActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		settle(driver);

		View delete = genre.findViewById(R.id.btn_genre_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The genres are read again from the content resolver, so this shows the row itself is
		// gone and not just hidden on screen.
		assertEquals(Arrays.asList("Pop", "Rock"), Arrays.asList(titles(GenreUtils.getGenres(driver.app))));
		assertEquals(Activity.RESULT_OK, shadowOf(genre).getResultCode());
		assertTrue(genre.isFinishing());
	}

	/**
	 * Maps genres to their titles, keeping their order, so they can be compared with a list.
	 */
	private static String[] titles(Genre[] genres) {
		String[] titles = new String[genres.length];
		for (int i = 0; i < genres.length; i++) {
			titles[i] = genres[i].title;
		}
		return titles;
	}

	/** Picking an album in the bookmark tab's search bookmarks it; its tracks play; the footer removes it. */
	@Test
	public void bookmarkTabBookmarksAnAlbumAndRemovesIt() throws Exception {
		// Only with this setting does the bookmark page appear as the fifth tab, index 4.
		prefs().edit().putBoolean("show_bookmark_page", true).commit();
		launch();
		assertEquals("SELECT BOOKMARK", LibrarySteps.titles(main).get(4));
		Fragment page = tab(main, driver, 4);
		((EditText) page.getView().findViewById(R.id.tv_bookmark_search)).setText("Second");
		settle(driver);
		AbsListView results = list(page, R.id.list_songs);
		// The search can match more than the album, so the row is found by its title and not by a
		// fixed index.
		tap(results, rows(results).indexOf("Second Tide"), driver);
		// The bookmark is stored in preferences, and the tab title becomes the album's name in
		// capitals.
		assertEquals(3, prefs().getInt("bookmark_type", -1));
		assertEquals("SECOND TIDE", LibrarySteps.titles(main).get(4));

		// After bookmarking, the tab shows a BookmarkFragment, so the page is fetched again and
		// not reused.
		page = tab(main, driver, 4);
		assertTrue(page instanceof BookmarkFragment);
		AbsListView tracks = list(page, R.id.list_songs);
		assertEquals(Arrays.asList("Shuffle Play", "Night Drive", "Harbor", "Remove bookmark"), rows(tracks));
		tap(tracks, 2, driver);
		assertEquals(Arrays.asList("Harbor"), queue(main));

		// The Remove bookmark footer is built through the adapter and clicked directly, not
		// through tap.
		tracks.getAdapter().getView(3, null, tracks).performClick();
		settle(driver);
		// The default 0 differs from the expected -1, so this proves the removal wrote the key.
		assertEquals(-1, prefs().getInt("bookmark_id", 0));
		assertEquals("SELECT BOOKMARK", LibrarySteps.titles(main).get(4));
	}

	/** Recently added lists the new tracks (footer shows all); played tracks show in recently and most played. */
	@Test
	public void recentAndMostPlayedListsPlayTheirTracks() throws Exception {
		launch();
		AbsListView songs = list(tab(main, driver, 0), R.id.list_songs);
		// Plays Harbor (row 1) and then Night Drive (row 3), recording one play for each.
		tap(songs, 1, driver);
		tap(songs, 3, driver);
		// Switches the side menu to the Playlists section, whose tabs then fill indexes 2 to 4
		// checked below.
		driver.clickMenu(main, "Playlists");

		Fragment added = tab(main, driver, 2);
		AbsListView recent = list(added, R.id.list_albums);
		List<String> rows = rows(recent);
		assertEquals(6, rows.size());
		assertEquals("More…", rows.get(5));
		tap(recent, 2, driver);
		// The tapped recent track becomes the third play and is now current.
		assertEquals(rows.get(2), queue(main).get(0));

		AbsListView played = list(tab(main, driver, 4), R.id.list_albums);
		// Recently played lists newest first after its shuffle row: the third play, then Night
		// Drive, then Harbor.
		assertEquals(Arrays.asList("Shuffle Play", rows.get(2), "Night Drive", "Harbor"), rows(played));
		// The top list loaded when its neighbour tab opened, before the third play.
		AbsListView top = list(tab(main, driver, 3), R.id.list_topsongs);
		// The top list shows rank numbers as its row text; both tracks have one play each, so
		// their order is checked as a set.
		assertEquals(Arrays.asList("1", "2"), rows(top));
		Track first = (Track) top.getAdapter().getItem(0);
		assertEquals(new HashSet<>(Arrays.asList("Night Drive", "Harbor")),
				new HashSet<>(Arrays.asList(first.title, ((Track) top.getAdapter().getItem(1)).title)));
		tap(top, 0, driver);
		assertEquals(first.title, queue(main).get(0));
	}

	/** A play recorded now lists above an older one, whatever time the older row holds. */
	@Test
	public void recentlyPlayedListsTheNewestPlayFirst() throws Exception {
		int harbor = (int) ContentUris.parseId(TestLibrary.addTrack(driver.app, "Harbor", "Ben Holt", "Second Tide", "Rock", 2, 64));
		int night = (int) ContentUris.parseId(TestLibrary.addTrack(driver.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		MostPlayedDatabase plays = MostPlayedDatabase.getInstance(driver.app);
		ContentValues earlier = new ContentValues();
		earlier.put("mediastoreId", harbor);
		earlier.put("playedTime", 1);
		earlier.put("weekNr", 99);
		// Harbor's older play gets the largest int in lastPlayed, yet it must still list below the
		// play recorded next, so the order cannot come from this column value alone.
		earlier.put("lastPlayed", Integer.MAX_VALUE);
		plays.getWritableDatabase().insert("tracks", null, earlier);
		plays.recordPlay(night, true);
		List<Track> recent = plays.getRecentlyPlayed(driver.app);
		assertEquals("Night Drive", recent.get(0).title);
		assertEquals("Harbor", recent.get(1).title);
	}
}
