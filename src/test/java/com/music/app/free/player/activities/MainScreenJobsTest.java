/*
 * Drives the main ViewPagerActivity through the AppDriver and LibrarySteps helpers, checking the
 * page titles the pager shows, what the back and search keys do, what the left menu opens and how
 * the mini player changes PlaybackController. setUp resets LibrarySteps and installs the sample
 * library before each test. Tests that need preferences or playlists write them before calling
 * launch, so the first screen already sees them. After each click or key press the helpers settle
 * the app so posted work and service calls finish before the asserts, and tearDown stops the
 * services the driver started.
 */
package com.music.app.free.player.activities;

import static com.music.app.free.player.LibrarySteps.queue;
import static com.music.app.free.player.LibrarySteps.settle;
import static com.music.app.free.player.LibrarySteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.ixvivio.bpcommon.browse.PlaylistsFragment;
import com.ixvivio.bpcommon.browse.RecentlyAddedFragment;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: page sets, the left menu and the mini player, driven from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenJobsTest {

	/**
	 * Titles of the page set that the Playlists menu entry shows, in tab order; compared as a
	 * whole list, so both order and count matter.
	 */
	private static final List<String> PLAYLIST_PAGES = Arrays.asList("PLAYLISTS", "FAVORITES", "RECENTLY ADDED",
			"MOST PLAYED", "RECENTLY PLAYED");

	/**
	 * Supplies the app context, launches the main screen, clicks menu entries, settles pending
	 * work and stops services afterwards.
	 */
	private final AppDriver driver = new AppDriver();
	/**
	 * Kept so a test can recreate the activity; main must be read from it again after recreate
	 * because a new instance replaces the old one.
	 */
	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity main;

	@Before
	public void setUp() throws Exception {
		LibrarySteps.reset();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	/**
	 * Each test calls this after its own setup; the settle lets the first library load finish
	 * before anything is asserted.
	 */
	private void launch() throws Exception {
		controller = driver.launchMain();
		main = controller.get();
		settle(driver);
	}

	private void back() throws Exception {
		// Both down and up are sent, as a real key press delivers them; settle then runs the panel
		// or page change they cause.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(driver);
	}

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.main_viewpager);
	}

	/** A rotation keeps the page set shown; back collapses the now-playing panel, then returns to the library. */
	@Test
	public void rotationKeepsThePageSetAndBackCollapsesThePanelThenLeavesForTheLibrary() throws Exception {
		launch();
		driver.clickMenu(main, "Playlists");
		// recreate stands in for a rotation: the activity is destroyed and rebuilt from its saved
		// state, so the page set must survive that state.
		controller.recreate();
		main = controller.get();
		settle(driver);
		assertEquals(PLAYLIST_PAGES, titles(main));

		// Tapping the mini-player bar expands the sliding panel; frames then advances time and
		// draws so the slide actually completes.
		main.findViewById(R.id.layout_musiccontroller).performClick();
		LibrarySteps.frames(main, driver);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.main_layout);
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
		// The first back only collapses the panel and keeps the Playlists set.
		back();
		LibrarySteps.frames(main, driver);
		assertEquals(PanelState.COLLAPSED, panel.getPanelState());
		assertEquals(PLAYLIST_PAGES, titles(main));
		// The second back returns to the library set and must not close the activity.
		back();
		assertEquals(Arrays.asList("TRACKS", "ARTISTS", "ALBUMS", "GENRES"), titles(main));
		assertFalse(main.isFinishing());
	}

	/** The left menu switches page sets, and each set comes back on the tab it was left on. */
	@Test
	public void pageSetsSwitchAndRememberTheirTab() throws Exception {
		launch();
		// Leaves the library set on tab 2 so that its restored position can be checked later.
		LibrarySteps.tab(main, driver, 2);
		driver.clickMenu(main, "Playlists");
		assertEquals(PLAYLIST_PAGES, titles(main));
		PlayerPagerAdapter pages = (PlayerPagerAdapter) pager().getAdapter();
		assertTrue(pages.getItem(0) instanceof PlaylistsFragment);
		// tab selects that index and returns its fragment, which the instanceof check relies on.
		assertTrue(LibrarySteps.tab(main, driver, 2) instanceof RecentlyAddedFragment);
		LibrarySteps.tab(main, driver, 3);

		driver.clickMenu(main, "Library");
		assertEquals(Arrays.asList("TRACKS", "ARTISTS", "ALBUMS", "GENRES"), titles(main));
		// Each set comes back on its own tab: 2 for the library and 3 for playlists.
		assertEquals(2, pager().getCurrentItem());
		driver.clickMenu(main, "Playlists");
		assertEquals(3, pager().getCurrentItem());
	}

	/** One press of the SEARCH key opens one search screen. */
	@Test
	public void searchKeyOpensOneSearchScreen() throws Exception {
		launch();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		// getNextStartedActivity removes the intent it returns, so the null on the second call
		// proves that exactly one activity was started.
		assertEquals("com.ixvivio.bpcommon.activity.SearchActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** A track in the menu's favorites section plays, with the section queued around it in order. */
	@Test
	public void menuFavoriteTrackPlaysWithItsSectionQueued() throws Exception {
		// The favorites playlist is built before launch from the second album's tracks followed by
		// the first album's, so the menu lists that section.
		List<Album> albums = AlbumHelper.getAlbums(driver.app, false);
		List favorites = new ArrayList(AlbumHelper.getAlbumTracks(albums.get(1), driver.app));
		favorites.addAll(AlbumHelper.getAlbumTracks(albums.get(0), driver.app));
		PlaylistManager.createPlaylist(PlaylistManager.FAVORITES_PLAYLIST_NAME, favorites, driver.app);
		launch();

		// Harbor is a track row in the menu's favorites section, reached by its label like any
		// other menu entry.
		driver.clickMenu(main, "Harbor");
		assertEquals(Arrays.asList("Harbor", "Morning Light", "River Road"), queue(main));
		assertEquals(2, PlaybackController.getInstance().historyQueue.size());
		assertTrue(PlaybackController.getInstance().playing);
	}

	/** The mini player's buttons pause, play, skip and go back, and its title follows the current track. */
	@Test
	public void miniPlayerButtonsDriveThePlayerAndShowTheTrack() throws Exception {
		// Turns on the preference for the next and previous buttons before launch, since this test
		// clicks btn_miniplayer_next and btn_miniplayer_prev.
		PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("show_next_prev_buttons", true)
				.commit();
		launch();
		AbsListView songs = (AbsListView) LibrarySteps.tab(main, driver, 0).getView().findViewById(R.id.list_songs);
		// Taps row 1 of the Tracks list; the title check below expects that row to be Harbor.
		LibrarySteps.tap(songs, 1, driver);
		PlaybackController player = PlaybackController.getInstance();
		assertEquals("Harbor", miniTitle());

		// The play button toggles: the first click pauses and the second resumes.
		main.findViewById(R.id.btn_miniplayer_play).performClick();
		settle(driver);
		assertFalse(player.playing);
		main.findViewById(R.id.btn_miniplayer_play).performClick();
		settle(driver);
		assertTrue(player.playing);

		// Next moves on to Morning Light; prev then returns to Harbor and leaves playback running.
		main.findViewById(R.id.btn_miniplayer_next).performClick();
		settle(driver);
		assertEquals(Arrays.asList("Morning Light", "Night Drive", "River Road"), queue(main));
		assertEquals("Morning Light", miniTitle());
		main.findViewById(R.id.btn_miniplayer_prev).performClick();
		settle(driver);
		assertEquals("Harbor", miniTitle());
		assertTrue(player.playing);
	}

	/** A track whose file is gone does not play; the main screen shows the loading error. */
	@Test
	public void missingTrackFileShowsTheLoadingError() throws Exception {
		launch();
		// The file is removed after the library has loaded, so the track is still listed but
		// cannot be opened; a false result from delete would mean the file was not there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/Second Tide/Harbor.mp3").delete());
		AbsListView songs = (AbsListView) LibrarySteps.tab(main, driver, 0).getView().findViewById(R.id.list_songs);
		// With a null view, performItemClick calls the list's click listener directly for position
		// 1, the row the mini-player test taps.
		songs.performItemClick(null, 1, 1);
		driver.settle();
		assertFalse(PlaybackController.getInstance().playing);
		assertTrue(LibrarySteps.shows(main.getWindow().getDecorView(), "Error loading track"));
	}

	/** With the sleep timer entry enabled, the menu opens the sleep timer screen. */
	@Test
	public void menuOpensTheSleepTimer() throws Exception {
		// The sleep timer entry is enabled before launch so the menu includes it.
		PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("show_sleep_timer", true).commit();
		launch();
		driver.clickMenu(main, "Sleep timer");
		assertEquals(SleepTimerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private String miniTitle() {
		View songView = main.findViewById(R.id.tv_miniplayer_songview);
		// Reads the view's title field by reflection; the generic return type is inferred as
		// String here.
		return ReflectionHelpers.getField(songView, "title");
	}
}
