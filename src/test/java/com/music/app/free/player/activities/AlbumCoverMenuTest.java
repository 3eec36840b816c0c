/*
 * Runs the album item menu against a local web service built from the test catalogue. It installs
 * the sample library, sets the service's address as a system property before launching the main
 * screen, then taps the menu's download row. Once the success toast shows, it reads the album-art
 * table to check that only the tapped album gained a non-empty cover file.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;

import fm.last.server.LocalLastFmService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The album menu's "Download cover" fetches that album's cover from the web service and stores it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlbumCoverMenuTest {

	private final AppDriver driver = new AppDriver();
	private LocalLastFmService service;

	/**
	 * Stops the app's services and the local web service, and clears the base URL property so
	 * later tests do not inherit them.
	 */
	@After
	public void tearDown() {
		driver.stopServices();
		service.stop();
		System.clearProperty("lastfm.baseurl");
	}

	/**
	 * Queries the album-art table by album id; returns null when there is no cursor or no row.
	 */
	private String artPath(Album album) {
		try (Cursor c = driver.app.getContentResolver().query(AlbumArt.ALBUM_ART_URI, new String[] { "_data" },
				"album_id=?", new String[] { String.valueOf(album.id) }, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void downloadCoverStoresTheAlbumsCover() throws Exception {
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
		service = new LocalLastFmService(new File(getClass().getResource("/lastfm/catalogue.json").toURI()));
		// The address the started service returns becomes the base URL property that tearDown
		// clears.
		System.setProperty("lastfm.baseurl", service.start(0));
		ViewPagerActivity main = driver.launchMain().get();
		Album first = AlbumHelper.getAlbumByName("First Songs", main);
		// The cover must be absent before the tap, so a path found later shows the download stored
		// it.
		assertNull(artPath(first));

		ItemMenu.showAlbumMenu(first, main);
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks each row whose label equals the download string, through the adapter's view for
		// that row.
		for (int i = 0; i < rows.getCount(); i++)
			if (main.getString(R.string.Download_cover).equals(rows.getItemAtPosition(i)))
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
		driver.waitFor(() -> main.getString(R.string.Album_Cover_Auto_Success).equals(ShadowToast.getTextOfLatestToast()));

		assertNotNull(artPath(first));
		assertTrue(new File(artPath(first)).length() > 0);
		// The other album stays without a cover, so the download touched only the chosen album.
		assertNull(artPath(AlbumHelper.getAlbumByName("Second Tide", main)));
	}
}
