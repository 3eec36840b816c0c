/*
 * Runs the app's last.fm screens against a LocalLastFmService that reads the lastfm/catalogue.json
 * test resource. startService starts the service, publishes the URL that start returns in the
 * lastfm.baseurl system property and clears LastFmClientProvider's cached client so the next
 * client reads that URL; stopService undoes all three in the same order. The main looper runs in
 * paused mode, so waitFor pumps it while the app's worker threads fetch, until the screen shows
 * the expected result. Albums come from the sample library that TestLibrary installs, and stored
 * art is read back through the content resolver.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvivio.bpcommon.browse.ArtistBioFragment;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;

import fm.last.server.LocalLastFmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The last.fm client against the local service (catalogue in test resources/lastfm): the artist bio tab shows the
 * catalogue's text, the album-art picker stores the chosen cover, and with the service stopped the picker shows its
 * error and stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LastFmServiceTest {

	/**
	 * Replaced inside stoppedServiceShowsThePickersErrorAndStoresNothing after that test stops it,
	 * so stopService still has a started service to stop.
	 */
	private LocalLastFmService service;

	@Before
	public void startService() throws Exception {
		// The catalogue is resolved from the test classpath; if the resource is missing,
		// getResource returns null, toURI throws and setup fails.
		service = new LocalLastFmService(new File(getClass().getResource("/lastfm/catalogue.json").toURI()));
		// The property must be set before resetClient runs, so the client built next picks up this
		// test's URL.
		System.setProperty("lastfm.baseurl", service.start(0));
		// Without this, a client cached by an earlier test would keep that test's base URL.
		resetClient();
	}

	@After
	public void stopService() throws Exception {
		// Undoes setup in the same order: stop the service, clear the property, then drop the
		// client so no later test reuses a client bound to this URL.
		service.stop();
		System.clearProperty("lastfm.baseurl");
		resetClient();
	}

	/** LastFmClientProvider keeps its client; a new one picks up the base URL of this test's service. */
	private static void resetClient() throws Exception {
		// A null target in set below is accepted only because instance is a static field.
		Field instance = LastFmClientProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until done holds; the app's background tasks run on real threads meanwhile. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 400 rounds of 25 ms, about ten seconds, without failing; the caller's
		// assertions then report the wrong state. Each round runs whatever the worker threads
		// posted to the main looper, then sleeps so those threads can progress.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A last idle runs anything posted during the final sleep, and also runs when done already
		// held on entry.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bioTabShowsTheCataloguesText() throws Exception {
		// A bare FragmentActivity hosts the fragment, so the bio fragment is checked on its own,
		// outside the app's screens.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		ArtistBioFragment fragment = new ArtistBioFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("Artist", new Artist(1, "Ada Lane", 1, 2));
		fragment.setArguments(arguments);
		// commitNow attaches the fragment synchronously, so getView is non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		TextView bio = fragment.getView().findViewById(R.id.tv_artistbio_bio);
		// Polls for a phrase of the catalogue text; the full-string assert below then checks that
		// nothing else was added.
		waitFor(() -> bio.getText().toString().contains("morning sessions"));
		assertEquals("Ada Lane is a singer and songwriter whose first record, First Songs, came out of a year of "
				+ "morning sessions.", bio.getText().toString());
	}

	@Test
	public void pickerStoresTheChosenCover() throws Exception {
		// sampleAlbum installs the sample library, so album.id is the MediaStore id that the
		// stored art row is keyed by.
		Album album = sampleAlbum("First Songs");
		AlbumArtPickerActivity picker = openPicker(album);
		// adapter stays null until the search result arrives, as the stopped-service test also
		// shows, so its appearance marks the end of the fetch.
		waitFor(() -> picker.adapter != null);
		assertEquals(1, picker.adapter.getCount());
		assertEquals("First Songs", ((fm.last.api.b) picker.adapter.getItem(0)).b);

		// Calls the list click handler directly for row 0, the only row, instead of clicking a
		// rendered row.
		picker.onItemClick(picker.listView, null, 0, 0);
		// The click opens a confirmation dialog; pressing its positive button starts storing the
		// cover, which ends with the picker finishing.
		Dialog confirm = ShadowDialog.getLatestDialog();
		((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(picker::isFinishing);

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The art row must name a non-empty file, which shows that cover bytes were written and
		// not only a row inserted.
		String path = storedArtPath(album.id);
		assertNotNull(path);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void stoppedServiceShowsThePickersErrorAndStoresNothing() throws Exception {
		// With the service stopped before the picker opens, its search cannot reach the catalogue.
		service.stop();
		Album album = sampleAlbum("Second Tide");
		AlbumArtPickerActivity picker = openPicker(album);
		String error = picker.getString(R.string.error_contact_image_service);
		// Waits for the error text itself; the null adapter and the missing art row are checked
		// only once it shows.
		waitFor(() -> error.contentEquals(picker.infoText.getText()));

		assertEquals(error, picker.infoText.getText().toString());
		assertNull(picker.adapter);
		assertFalse(picker.isFinishing());
		assertNull(storedArtPath(album.id));
		// start() again for @After's stop()
		service = new LocalLastFmService(new File(getClass().getResource("/lastfm/catalogue.json").toURI()));
		// The returned URL is not published; this instance exists only so that stopService has
		// something to stop.
		service.start(0);
	}

	private static AlbumArtPickerActivity openPicker(Album album) {
		// The album is passed as the "Album" extra of an explicit intent for the picker.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumArtPickerActivity.class).putExtra("Album", album);
		ActivityController<AlbumArtPickerActivity> controller = Robolectric.buildActivity(AlbumArtPickerActivity.class, intent);
		// setup takes the activity through create, start, post-create, resume and visible before
		// returning it.
		return controller.setup().get();
	}

	/** The sample library's album with that title, as the MediaStore lists it. */
	private static Album sampleAlbum(String title) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(context);
		// Finds the album row by title; a false moveToFirst means the sample library has no album
		// with that title.
		try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ARTIST },
				MediaStore.Audio.Albums.ALBUM + "=?", new String[] { title }, null)) {
			assertTrue(c.moveToFirst());
			return new Album(c.getInt(0), title, 2, c.getString(1));
		}
	}

	/** The file of the album's art row, or null without one. */
	private static String storedArtPath(int albumId) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Queries the album-art provider by album id; c is checked for null because a query can
		// return no cursor, and try-with-resources skips closing a null resource.
		try (Cursor c = resolver.query(AlbumArt.ALBUM_ART_URI, new String[] { "_data" }, "album_id=?",
				new String[] { String.valueOf(albumId) }, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
