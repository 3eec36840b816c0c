/*
 * Drives search from the main screen under Robolectric with a paused looper. Each test seeds the
 * sample library, launches main, opens search through the action bar and types into the search
 * field. LibrarySteps helpers read row titles, tap rows and read the play queue, and settle runs
 * posted work after each step. The first test checks the grouped results and what tapping each
 * kind of row opens; the second checks that the track header queues every track hit and that a new
 * search screen starts from the last text and results.
 */
package com.ixvivio.bpcommon.activity;

import static com.music.app.free.player.LibrarySteps.queue;
import static com.music.app.free.player.LibrarySteps.rows;
import static com.music.app.free.player.LibrarySteps.settle;
import static com.music.app.free.player.LibrarySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixvivio.bpcommon.media.Artist;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Search, opened with the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchJobsTest {

	private final AppDriver driver = new AppDriver();
	private ViewPagerActivity main;

	@Before
	public void setUp() throws Exception {
		LibrarySteps.reset();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
		main = driver.launchMain().get();
		settle(driver);
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	private ActivityController<SearchActivity> openSearch() throws Exception {
		((ViewGroup) main.findViewById(R.id.action_bar_main)).getChildAt(1).performClick();
		// The click above on the action bar's second child starts search; its intent is taken here
		// to build the screen, since Robolectric does not start activities by itself.
		Intent opened = shadowOf(main).getNextStartedActivity();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, opened).setup();
		settle(driver);
		return search;
	}

	private AbsListView results(SearchActivity search) {
		return (AbsListView) search.findViewById(R.id.lv_searchmusic_musiclist);
	}

	private void type(SearchActivity search, String text) throws Exception {
		((EditText) search.findViewById(R.id.tv_searchmusic_textsearch)).setText(text);
		// Settling after the text is set lets the search the text change starts fill the list.
		settle(driver);
	}

	/** Typed text finds artists, albums and tracks; a track plays, an artist opens its page. */
	@Test
	public void searchFindsAndOpensWhatMatches() throws Exception {
		SearchActivity search = openSearch().get();
		type(search, "Ben");
		List<String> rows = rows(results(search));
		// Results come in groups under header rows, albums, then artists, then tracks; Ben finds
		// the album Second Tide through its artist.
		assertEquals(Arrays.asList("ALBUMS", "Second Tide", "ARTISTS", "Ben Holt", "TRACKS", "Harbor", "Night Drive"),
				rows);

		AbsListView list = results(search);
		// The artist row is built fresh at its title's position; its subtitle is a private field
		// of the title view, read by reflection.
		View artistRow = list.getAdapter().getView(rows.indexOf("Ben Holt"), null, list);
		assertEquals("2 tracks 1 albums", ReflectionHelpers.getField(artistRow.findViewById(R.id.tv_singlesong_title), "subtitle"));

		tap(results(search), rows.indexOf("Harbor"), driver);
		// A track row starts playback with the tapped track first in the queue.
		assertEquals("Harbor", queue(search).get(0));
		tap(results(search), rows.indexOf("Ben Holt"), driver);
		Intent artist = shadowOf(search).getNextStartedActivity();
		assertEquals(NewArtistActivity.class.getName(), artist.getComponent().getClassName());
		// The artist page receives the Artist as a serializable extra under the key Artist.
		assertEquals("Ben Holt", ((Artist) artist.getSerializableExtra("Artist")).title);
		tap(results(search), rows.indexOf("Second Tide"), driver);
		// An album row opens a dialog fragment tagged dialog over search instead of a new
		// activity.
		assertTrue(search.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BrowseAlbumDialogFragment);
	}

	/** The TRACKS header plays every track hit and closes search; the next search starts from the last text. */
	@Test
	public void tracksHeaderPlaysAllHitsAndTheLastSearchIsKept() throws Exception {
		ActivityController<SearchActivity> search = openSearch();
		type(search.get(), "Ben");
		List<String> rows = rows(results(search.get()));
		// Tapping the TRACKS header queues every track hit in list order and finishes search.
		tap(results(search.get()), rows.indexOf("TRACKS"), driver);
		assertEquals(Arrays.asList("Harbor", "Night Drive"), queue(search.get()));
		assertTrue(search.get().isFinishing());
		// The first screen is driven to destroy, so the second one, built from a new intent, has
		// only what the app kept outside that instance.
		search.pause().stop().destroy();

		SearchActivity again = openSearch().get();
		assertEquals("Ben", ((EditText) again.findViewById(R.id.tv_searchmusic_textsearch)).getText().toString());
		// The restored text brings back the same rows as before.
		assertEquals(rows, rows(results(again)));
	}
}
