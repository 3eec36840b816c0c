package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.MediaStore;

import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;

import fm.last.server.LocalLastFmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The bulk downloads of the settings screen (album covers, artist images) against the local last.fm
 * service with the catalogue in test resources/lastfm, as LastFmServiceTest runs it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArtDownloadJobsTest {

	private final AppDriver driver = new AppDriver();
	private LocalLastFmService service;

	@Before
	public void setUp() throws Exception {
		// The app's caches are static (memory) or singletons (databases): covers and artist images another test
		// stored would count as present. A new process starts without them.
		MediaUtils.clearAllCaches();
		reset(AlbumArtworkCache.class, "instance");
		reset(ArtistImageCache.class, "instance");
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
		service = new LocalLastFmService(new File(getClass().getResource("/lastfm/catalogue.json").toURI()));
		System.setProperty("lastfm.baseurl", service.start(0));
		resetClient();
	}

	@After
	public void tearDown() throws Exception {
		driver.stopServices();
		service.stop();
		System.clearProperty("lastfm.baseurl");
		resetClient();
	}

	/** LastFmClientProvider keeps its client; a new one picks up the base URL of this test's service. */
	private static void resetClient() throws Exception {
		reset(LastFmClientProvider.class, "instance");
	}

	private static void reset(Class<?> type, String staticField) throws Exception {
		Field field = type.getDeclaredField(staticField);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Opens the settings screen with the intent Navigator.openSettings starts (not through the main screen, whose
	 * artist tab would fetch the artist images first).
	 */
	private SettingsActivity openSettings() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(driver.app, SettingsActivity.class)).setup().get();
		driver.settle();
		return settings;
	}

	/** Runs the app until the toast shows (the downloads run on AsyncTask's own executor). */
	private void waitForToast(String text) throws Exception {
		for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			driver.settle();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The file of the album's art row, or null without one. */
	private String storedArtPath(String album) {
		Context context = driver.app;
		int albumId;
		try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums._ID }, MediaStore.Audio.Albums.ALBUM + "=?",
				new String[] { album }, null)) {
			assertTrue(c.moveToFirst());
			albumId = c.getInt(0);
		}
		try (Cursor c = context.getContentResolver().query(AlbumArt.ALBUM_ART_URI, new String[] { "_data" },
				"album_id=?", new String[] { String.valueOf(albumId) }, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	// Album covers

	@Test
	public void downloadAlbumsSavesTheMissingCovers() throws Exception {
		SettingsActivity settings = openSettings();
		assertNull(storedArtPath("First Songs"));
		driver.click(settings, "download_albums");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		waitForToast(settings.getString(R.string.Album_Cover_X_new, "2"));
		assertTrue(new File(storedArtPath("First Songs")).length() > 0);
		assertTrue(new File(storedArtPath("Second Tide")).length() > 0);
		assertNull(settings.progressDialog);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void downloadAlbumsSkipsAlbumsThatHaveACover() throws Exception {
		SettingsActivity settings = openSettings();
		driver.click(settings, "download_albums");
		waitForToast(settings.getString(R.string.Album_Cover_X_new, "2"));
		String first = storedArtPath("First Songs");
		long written = new File(first).lastModified();

		ShadowToast.reset();
		driver.click(settings, "download_albums");
		waitForToast(settings.getString(R.string.Album_Cover_X_new, "0"));
		assertEquals(first, storedArtPath("First Songs"));
		assertEquals(written, new File(first).lastModified());
	}

	// Artist images

	@Test
	public void downloadArtistsStoresAnImageForEachArtist() throws Exception {
		SettingsActivity settings = openSettings();
		driver.click(settings, "download_artists");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		waitForToast(settings.getString(R.string.Artist_Image_X_new, "2"));
		for (String artist : new String[] { "Ada Lane", "Ben Holt" }) {
			CachedImage image = ArtistImageCache.getInstance(settings).getImage(artist);
			assertNotNull(artist, image);
			assertTrue(artist, new File(image.internalPath).length() > 0);
		}
		assertTrue(!settings.progressDialog.isShowing());
		// RESULT_OK only after more than ten new images.
		assertNotEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	// Album covers and artist images without a network

	@Test
	public void downloadsNeedANetwork() throws Exception {
		SettingsActivity settings = openSettings();
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (String key : new String[] { "download_albums", "download_artists" }) {
			ShadowToast.reset();
			driver.click(settings, key);
			assertEquals(settings.getString(R.string.No_internet), ShadowToast.getTextOfLatestToast());
			assertNull(settings.progressDialog);
		}
		assertNull(storedArtPath("First Songs"));
	}
}
