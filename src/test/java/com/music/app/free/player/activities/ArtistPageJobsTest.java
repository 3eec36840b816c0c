package com.music.app.free.player.activities;

import static com.music.app.free.player.LibrarySteps.queue;
import static com.music.app.free.player.LibrarySteps.rows;
import static com.music.app.free.player.LibrarySteps.settle;
import static com.music.app.free.player.LibrarySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.BrowseAlbumDialogFragment;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.HashSet;

/** The artist page and its albums, bio and tracks tabs, opened from the main screen's artists tab. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArtistPageJobsTest {

	private final AppDriver driver = new AppDriver();
	private NewArtistActivity artist;

	@Before
	public void setUp() throws Exception {
		LibrarySteps.reset();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
		ViewPagerActivity main = driver.launchMain().get();
		settle(driver);
		tap((AbsListView) LibrarySteps.tab(main, driver, 1).getView().findViewById(R.id.gridview_album), 1, driver);
		artist = Robolectric.buildActivity(NewArtistActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
		settle(driver);
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	private Fragment page(int index) throws Exception {
		artist.viewPager.setCurrentItem(index, false);
		settle(driver);
		return artist.adapter.fragments.get(index);
	}

	/** The page names the artist, has the three tabs, and a tap on the header art expands it. */
	@Test
	public void artistPageShowsTheArtistAndExpandsItsArt() throws Exception {
		assertEquals("Ben Holt", artist.titleView.getText().toString());
		assertEquals(Arrays.asList("ALBUMS", "BIO", "TRACKS"), artist.tabTitle.getPageList());
		artist.artistIcon.performClick();
		LibrarySteps.frames(artist, driver);
		assertTrue(artist.expanded);
		assertEquals(AppUtils.dpToPixels(artist.artHeightDp, artist), artist.artistIcon.getLayoutParams().height);
	}

	/** The albums tab lists the artist's albums and opens the album dialog. */
	@Test
	public void albumsTabOpensTheAlbumDialog() throws Exception {
		AbsListView albums = (AbsListView) page(0).getView().findViewById(R.id.gridview_album);
		assertEquals(Arrays.asList("Second Tide"), rows(albums));
		tap(albums, 0, driver);
		assertTrue(artist.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BrowseAlbumDialogFragment);
	}

	/** The tracks tab plays from the tapped track; its shuffle row plays all and closes the page. */
	@Test
	public void tracksTabPlaysTheArtistsTracks() throws Exception {
		AbsListView tracks = (AbsListView) page(2).getView().findViewById(R.id.list_songs);
		assertEquals(Arrays.asList("Shuffle Play", "Night Drive", "Harbor"), rows(tracks));
		tap(tracks, 2, driver);
		assertEquals(Arrays.asList("Harbor"), queue(artist));
		assertFalse(artist.isFinishing());
		tap(tracks, 0, driver);
		assertEquals(new HashSet<>(Arrays.asList("Night Drive", "Harbor")), new HashSet<>(queue(artist)));
		assertTrue(artist.isFinishing());
	}

	/** Without the web service the bio tab says there is no biography; its Play button plays the artist. */
	@Test
	public void bioTabWithoutServiceStillPlaysTheArtist() throws Exception {
		Fragment bio = page(1);
		TextView text = (TextView) bio.getView().findViewById(R.id.tv_artistbio_bio);
		assertEquals("No artist biography found", text.getText().toString());
		bio.getView().findViewById(R.id.tv_artistbio_play).performClick();
		settle(driver);
		assertEquals(Arrays.asList("Night Drive", "Harbor"), queue(artist));
		assertTrue(artist.isFinishing());
	}
}
