/*
 * Checks the settings screen's entries by their effects: the stored value or player state, the
 * summary shown, the toast or dialog raised and the result code the screen returns. Most tests
 * open SettingsActivity directly through openSettings. Tests whose effect shows on the main screen
 * launch ViewPagerActivity, open settings from its left menu with openSettingsFrom, then hand the
 * result back with closeSettings so the main screen reloads. setUp resets the player and app state
 * and marks external storage as mounted, and the helpers at the end walk view trees, make files of
 * a given size, count table rows and read list and dialog titles.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.internal.os.BackgroundThread;
import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.ixvivio.bpcommon.browse.AlbumsFragment;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.storage.BlacklistDatabase;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.genre.AlbumGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** The settings screen, opened the way the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest {

	/**
	 * Its app context is used for preferences, content queries and caches; tearDown stops its
	 * services.
	 */
	private final AppDriver driver = new AppDriver();
	/**
	 * Set by openSettingsFrom and read by closeSettings, so closeSettings must follow
	 * openSettingsFrom in the same test.
	 */
	private ShadowActivity.IntentForResult opened;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		// The player is one per process: a test that launched the main screen leaves it loaded.
		ServiceRun.resetPlayer();
		AppDriver.freshStart();
		// Several tests write or scan files under external storage, which the app uses only while
		// it is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	/** Opens the settings screen with the intent Navigator.openSettings starts. */
	private SettingsActivity openSettings() throws Exception {
		// The activity is not started for a result here, so only the result code it sets is
		// checked; nothing is delivered back.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(driver.app, SettingsActivity.class)).setup().get();
		driver.settle();
		return settings;
	}

	/** Opens the settings screen from the main screen's left menu, with the request the menu starts. */
	private SettingsActivity openSettingsFrom(ViewPagerActivity main) throws Exception {
		driver.clickMenu(main, "Settings");
		opened = shadowOf(main).getNextStartedActivityForResult();
		// The request code must match the one the main screen sends; closeSettings hands the
		// result back with the same intent.
		assertEquals(422, opened.requestCode);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		driver.settle();
		return settings;
	}

	/** Closes the settings screen and hands its result to the main screen. */
	private void closeSettings(SettingsActivity settings, ViewPagerActivity main) throws Exception {
		// finish comes first so the result code is final; receiveResult then calls the main
		// screen's onActivityResult, as the framework would on return.
		settings.finish();
		shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
		driver.settle();
	}

	@Test
	public void settingsScreenReportsAChangeTheMainScreenReloadsFor() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		ViewPagerActivity main = driver.launchMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Tab 2 is the albums page, which holds AlbumGridFragment while the Grid setting is in
		// force.
		assertTrue(((PlayerPagerAdapter) pager.getAdapter()).getItem(2) instanceof AlbumGridFragment);

		SettingsActivity settings = openSettingsFrom(main);
		Preference albumView = settings.findPreference("albumlist_type");
		assertEquals("Grid", albumView.getSummary());
		// click opens the list dialog and pick chooses an entry by its label; the new summary and
		// RESULT_OK show the change was recorded.
		driver.click(settings, "albumlist_type");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "List");
		assertEquals("List", albumView.getSummary());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		closeSettings(settings, main);
		// Once the result arrives, tab 2 is rebuilt as the list-style AlbumsFragment.
		assertTrue(((PlayerPagerAdapter) pager.getAdapter()).getItem(2) instanceof AlbumsFragment);
	}

	/** The repeat setting is handed to the player at once. */
	@Test
	public void repeatModeGoesToThePlayer() throws Exception {
		SettingsActivity settings = openSettings();
		driver.click(settings, "repeat_mode");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Repeat One");
		// Repeat One gives player mode 2 and Repeat All mode 1, read right after each pick with no
		// settle.
		assertEquals(2, PlaybackController.getInstance().repeatMode);
		assertEquals("Repeat One", settings.findPreference("repeat_mode").getSummary());
		driver.click(settings, "repeat_mode");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Repeat All");
		assertEquals(1, PlaybackController.getInstance().repeatMode);
	}

	/** The rating prompt: counted up to 25 openings, shown on the next; "Rate" records it and opens the store. */
	@Test
	public void ratingPromptComesAfterTwentyFiveOpenings() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(driver.app);
		// Starting from 24, this opening raises the count to 25 without a prompt; the prompt comes
		// on the next opening.
		prefs.edit().putInt("settings_started", 24).commit();
		openSettings();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(25, prefs.getInt("settings_started", 0));

		SettingsActivity settings = openSettings();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Rate BlackPlayer", shadowOf(prompt).getTitle().toString());
		// Rate sets settings_shown_rating_dialog and starts a store link built from the package
		// name.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle();
		assertTrue(prefs.getBoolean("settings_shown_rating_dialog", false));
		assertEquals(Uri.parse("market://details?id=" + driver.app.getPackageName()),
				shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void controllerThemeIsChosenFromThePicker() throws Exception {
		SettingsActivity settings = openSettings();
		// Dark is the theme summary after a fresh start.
		assertEquals("Dark", settings.findPreference("controller_theme").getSummary());
		driver.click(settings, "controller_theme");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Futuristic");
		assertEquals("Futuristic", ThemePrefs.loadThemeName(settings));
		assertTrue(ThemePrefs.getTheme(settings) instanceof FuturisticTheme);
		assertEquals("Futuristic", settings.findPreference("controller_theme").getSummary());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void accentColourIsChosenFromThePicker() throws Exception {
		SettingsActivity settings = openSettings();
		assertEquals("Cyan", settings.findPreference("color_accent_pref").getSummary());
		driver.click(settings, "color_accent_pref");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Purple");
		// Purple is accent index 2, and the toast says a restart is needed before it shows.
		assertEquals(2, ColorTheme.getAccentIndex(settings));
		assertEquals("Purple", settings.findPreference("color_accent_pref").getSummary());
		assertEquals(settings.getString(R.string.restart_for_effect), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void typefaceIsChosenFromThePicker() throws Exception {
		SettingsActivity settings = openSettings();
		// The typeface held before the pick is compared by identity, so the manager must return a
		// different object afterwards.
		Typeface before = TypefaceManager.getRegularTypeface(settings);
		driver.click(settings, "main_typeface");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Sansation");
		assertEquals("Sansation", TypefaceManager.getTypefaceName(settings));
		assertEquals("Sansation", settings.findPreference("main_typeface").getSummary());
		assertNotSame(before, TypefaceManager.getRegularTypeface(settings));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void backgroundButtonStyleAndPreviousTrackPickers() throws Exception {
		SettingsActivity settings = openSettings();
		driver.click(settings, "select_background");
		// pickAt chooses by position; row 0 of the background list is Color UI, which also leaves
		// the adaptive background off.
		driver.pickAt((AlertDialog) ShadowDialog.getLatestDialog(), 0);
		assertTrue(UiPreferences.isColorUi(settings));
		assertFalse(UiPreferences.isAdaptiveBackground(settings));
		assertEquals("Color UI", settings.findPreference("select_background").getSummary());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		assertEquals("New", settings.findPreference("select_shufflestyle").getSummary());
		driver.click(settings, "select_shufflestyle");
		driver.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Old");
		assertEquals(1, DefaultImages.getShuffleStyle(settings));
		assertEquals("Old", settings.findPreference("select_shufflestyle").getSummary());

		driver.click(settings, "previous_track_selector");
		// Row 0 of the previous-track list stores mode 1, shown with the classic label.
		driver.pickAt((AlertDialog) ShadowDialog.getLatestDialog(), 0);
		assertEquals(1, PlayerSettings.getPreviousTrackMode(settings));
		assertEquals(settings.getString(R.string.previous_track_mode_classic),
				settings.findPreference("previous_track_selector").getSummary());
	}

	@Test
	public void clearPlayHistoryEmptiesTheHistory() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		MostPlayedDatabase history = MostPlayedDatabase.getInstance(driver.app);
		// Plays of two different track ids give two rows in the tracks table.
		history.recordPlay(1, true);
		history.recordPlay(2, true);
		assertEquals(2, rows(history.getReadableDatabase(), "tracks"));
		SettingsActivity settings = openSettings();
		driver.click(settings, "clear_track_history");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle();
		assertEquals(0, rows(history.getReadableDatabase(), "tracks"));
		assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	/** "Delete artist images" drops every stored image and its files; "Delete thumbnails" the album thumbnails. */
	@Test
	public void deleteArtistImagesAndThumbnails() throws Exception {
		// A 300-byte file stands in for a downloaded artist image and is recorded in the image
		// cache under its path.
		File image = file(AppUtils.getArtistsDirectory(), "ada.jpeg", 300);
		ArtistImageCache images = ArtistImageCache.getInstance(driver.app);
		images.saveImage(new CachedImage(0, "Ada Lane", image.getPath(), "http://img/ada", null, null, null));
		AlbumArtworkCache thumbnails = AlbumArtworkCache.getInstance(driver.app);
		// Saving one 40 by 40 thumbnail for album id 7 gives exactly one stored album id.
		assertTrue(thumbnails.saveSmallArtwork(7, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		assertEquals(1, thumbnails.getAllAlbumIds().length);
		SettingsActivity settings = openSettings();
		// The toast reports how many images were deleted, so the count is read from the cache
		// beforehand.
		int stored = images.getAllImages().size();

		driver.click(settings, "delete_artists");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle();
		assertFalse(image.exists());
		assertTrue(images.getAllImages().isEmpty());
		assertEquals(stored + " deleted", ShadowToast.getTextOfLatestToast());

		driver.click(settings, "clear_albumcache");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle();
		// With no thumbnails left, getAllAlbumIds returns null rather than an empty array.
		assertNull(thumbnails.getAllAlbumIds());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	/** The image cleaner drops images of artists no longer in the library; with the box ticked also unlisted files. */
	@Test
	public void imageCleanerRemovesImagesOfGoneArtists() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		File artists = AppUtils.getArtistsDirectory();
		// kept belongs to an artist in the sample library, gone to one who is not, and stray has
		// no cache entry; the sizes are 300, 500 and 70 bytes.
		File kept = file(artists, "ada.jpeg", 300), gone = file(artists, "gone.jpeg", 500), stray = file(artists, "stray.jpeg", 70);
		ArtistImageCache images = ArtistImageCache.getInstance(driver.app);
		images.saveImage(new CachedImage(0, "Ada Lane", kept.getPath(), "http://img/ada", null, null, null));
		images.saveImage(new CachedImage(0, "Gone Artist", gone.getPath(), "http://img/gone", null, null, null));
		SettingsActivity settings = openSettings();

		driver.click(settings, "start_cleaner");
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// The box for unlisted files starts unticked, so the first run leaves stray in place.
		assertFalse(find(options.getWindow().getDecorView(), CheckBox.class).isChecked());
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cleaner runs off the main thread; waitFor pumps until its result dialog, titled
		// Clean finished, appears.
		driver.waitFor(() -> "Clean finished".equals(latestTitle()));

		assertEquals("Freed up space: 501 B", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(gone.exists());
		assertNull(images.getImage("Gone Artist"));
		assertTrue(kept.exists());
		assertTrue(stray.exists());
		// The default of true in this read makes the assert pass only if false was actually
		// stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("cleaner_remove_prev", true));

		driver.click(settings, "start_cleaner");
		options = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticking the box makes the second run also delete files that have no cache entry, and
		// stores true.
		find(options.getWindow().getDecorView(), CheckBox.class).performClick();
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition also waits for stray to be gone, because the first run's result dialog
		// already carries the same title.
		driver.waitFor(() -> "Clean finished".equals(latestTitle()) && !stray.exists());
		assertFalse(stray.exists());
		assertTrue(kept.exists());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("cleaner_remove_prev", false));
	}

	/** "Scan for music" files the audio files the MediaStore doesn't know and reports them; then it finds none. */
	@Test
	public void rescanFindsTheMissingAudioFiles() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		// Both tracks are added and their MediaStore rows then deleted, so the files stay on disk
		// while the store lists neither.
		Uri late = TestLibrary.addTrack(driver.app, "Late Song", "Cy Moss", "Third Way", "Jazz", 1, 20);
		Uri later = TestLibrary.addTrack(driver.app, "Later Song", "Cy Moss", "Third Way", "Jazz", 2, 20);
		driver.app.getContentResolver().delete(late, null, null);
		driver.app.getContentResolver().delete(later, null, null);
		SettingsActivity settings = openSettings();

		// The scanner's thread is busy for a while, so its answers come after the walk ends; the main thread runs what
		// is posted to it at once, as a phone's does.
		BackgroundThread.getExecutor().execute(() -> LockSupport.parkNanos(500_000_000L));
		driver.tap(settings, "scan_for_music");
		// A progress dialog shows while the scan runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Pumps the main looper in 1 ms steps, at most 10000 rounds, until the first toast
		// appears.
		for (int i = 0; i < 10000 && ShadowToast.shownToastCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		assertEquals("Scan finished, found 2 possible audio files.", ShadowToast.getTextOfLatestToast());
		// Both files are back in the MediaStore, with the artist read from the file.
		try (Cursor found = driver.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.ARTIST}, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"Late%"},
				null)) {
			assertEquals(2, found.getCount());
			assertTrue(found.moveToFirst());
			assertEquals("Cy Moss", found.getString(0));
		}
		// The progress dialog is dismissed once the scan ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// A second scan finds nothing new, and the screen then returns RESULT_CANCELED.
		settings = openSettings();
		driver.tap(settings, "scan_for_music");
		driver.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Scan finished, found 0 possible audio files.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	@Test
	public void resetPlayerEmptiesTheQueue() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		SettingsActivity settings = openSettings();
		PlaybackController playback = PlaybackController.getInstance();
		playback.removeTrackSilently(MediaUtils.getTrackById(1, settings));
		playback.removeTrackSilently(MediaUtils.getTrackById(2, settings));
		// The queue must be non-empty before the reset so that the reset has a visible effect.
		assertTrue(playback.hasQueue());

		// This entry acts on the click without a dialog, so its effect is checked at once.
		driver.click(settings, "release_musiccontroller");
		assertFalse(playback.hasQueue());
		assertFalse(playback.playing);
		assertEquals("Music Player has been reset", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	/** The link entries: scrobbler and paid edition store pages, about screen, changelog, folder view upsell. */
	@Test
	public void linkEntriesOpenTheirPages() throws Exception {
		SettingsActivity settings = openSettings();
		// Each click starts one activity, read and removed with getNextStartedActivity.
		driver.click(settings, "download_sls");
		assertEquals("market://details?id=com.example.scrobbler", shadowOf(settings).getNextStartedActivity().getDataString());
		driver.click(settings, "blackplayer_ex");
		assertEquals("market://details?id=com.example.blackplayerex", shadowOf(settings).getNextStartedActivity().getDataString());
		driver.click(settings, "about_preference");
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		driver.click(settings, "view_changelog");
		// The changelog opens in a dialog whose WebView is found by walking the dialog's views.
		WebView changelog = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/Changelog.html", shadowOf(changelog).getLastLoadedUrl());

		// Ticking folder view is refused: the box stays unchecked and an upsell dialog opens
		// instead.
		driver.click(settings, "folder_view");
		assertFalse(((CheckBoxPreference) settings.findPreference("folder_view")).isChecked());
		assertEquals("BlackPlayer EX", latestTitle());
	}

	/** Library filters: showing short tracks again clears the track cache and the main screen lists them on return. */
	@Test
	public void shortTracksShowAfterTheFilterIsTurnedOff() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		// Jingle is the short track the filter hides, so the Tracks tab lists the sample library's
		// four tracks without it.
		TestLibrary.addTrack(driver.app, "Jingle", "Ada Lane", "First Songs", "Pop", 3, 8);
		ViewPagerActivity main = driver.launchMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		List<String> shown = titles(((PlayerPagerAdapter) pager.getAdapter()).getItem(0), R.id.list_songs);
		assertEquals(4, shown.size());
		assertFalse(shown.contains("Jingle"));

		SettingsActivity settings = openSettingsFrom(main);
		// The filter starts on; the click turns it off, read with a default of true so that a
		// missing key fails the assert.
		driver.click(settings, "hide_short_tracks");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("hide_short_tracks", true));
		closeSettings(settings, main);
		shown = titles(((PlayerPagerAdapter) pager.getAdapter()).getItem(0), R.id.list_songs);
		// Once the result reaches the main screen, the Tracks tab lists all five tracks.
		assertEquals(5, shown.size());
		assertTrue(shown.contains("Jingle"));
	}

	/** Library filters: "Hide unknown artist" and "Merge albums" change the Artists and Albums tabs on return. */
	@Test
	public void unknownArtistAndAlbumMergeFiltersShowAtOnce() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		// The new track gets an empty artist and a path in another folder, so it shows as
		// <unknown> on the Artists tab and carries an album title, First Songs, that a sample
		// album also has.
		Uri row = TestLibrary.addTrack(driver.app, "Late Song", "Cy Moss", "First Songs", "Jazz", 3, 20);
		ContentValues untagged = new ContentValues();
		untagged.put(MediaStore.Audio.Media.ARTIST, "");
		untagged.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), "Music/Other/Late_Song.mp3").getPath());
		driver.app.getContentResolver().update(row, untagged, null, null);
		ViewPagerActivity main = driver.launchMain().get();
		assertTrue(titles(LibrarySteps.tab(main, driver, 1), R.id.gridview_album).contains("<unknown>"));
		assertEquals(Arrays.asList("First Songs", "Second Tide"), titles(LibrarySteps.tab(main, driver, 2), R.id.gridview_album));

		SettingsActivity settings = openSettingsFrom(main);
		driver.click(settings, "hide_unknown_artist");
		driver.click(settings, "merge_albums");
		closeSettings(settings, main);
		// After both clicks, the Artists tab drops <unknown> and the Albums tab lists First Songs
		// twice.
		assertEquals(Arrays.asList("Ada Lane", "Ben Holt"), titles(LibrarySteps.tab(main, driver, 1), R.id.gridview_album));
		assertEquals(Arrays.asList("First Songs", "First Songs", "Second Tide"),
				titles(LibrarySteps.tab(main, driver, 2), R.id.gridview_album));
	}

	/** The folder blacklist belongs to the paid edition: in this build it hides nothing even when ticked. */
	@Test
	public void blacklistHidesNothingInTheFreeEdition() throws Exception {
		TestLibrary.addSampleLibrary(driver.app);
		// List view is set so the albums tab uses R.id.list_albums, the list the titles are read
		// from below.
		PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("albumlist_type", "List").commit();
		// Writes the Second Tide album's MediaStore id straight into the blacklist table.
		BlacklistDatabase.getInstance(driver.app).getWritableDatabase().execSQL(
				"INSERT INTO table_albums (mediastoreId) VALUES (?)",
				new Object[]{id(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM, "Second Tide")});
		SettingsActivity settings = openSettings();
		driver.click(settings, "enable_blacklisting");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("enable_blacklisting", false));

		// A new main screen is launched after the box is ticked, and Second Tide is still listed.
		ViewPager pager = (ViewPager) driver.launchMain().get().findViewById(R.id.main_viewpager);
		pager.setCurrentItem(2);
		driver.settle();
		assertEquals(Arrays.asList("First Songs", "Second Tide"),
				titles(((PlayerPagerAdapter) pager.getAdapter()).getItem(2), R.id.list_albums));
	}

	/**
	 * Returns the _id of the first row whose column equals name, failing the test if no row
	 * matches.
	 */
	private long id(Uri table, String column, String name) {
		try (Cursor cursor = driver.app.getContentResolver().query(table, new String[]{"_id"}, column + "=?",
				new String[]{name}, null)) {
			assertTrue(cursor.moveToFirst());
			return cursor.getLong(0);
		}
	}

	/** The titles of the albums, artists or tracks a page's list shows (not its shuffle row). */
	private static List<String> titles(android.support.v4.app.Fragment page, int listId) {
		AbsListView list = (AbsListView) page.getView().findViewById(listId);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// && binds tighter than ||, so the SHUFFLE_TRACK exclusion applies only to tracks;
			// every album and artist item is taken.
			if (item instanceof Album || item instanceof Artist || item instanceof Track && item != Track.SHUFFLE_TRACK) {
				titles.add(((MediaItem) item).title);
			}
		}
		return titles;
	}

	/**
	 * Returns null when there is no latest dialog, when it is not an AlertDialog or when it has no
	 * title, so callers can compare it with a literal's equals.
	 */
	private static String latestTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
		return title == null ? null : title.toString();
	}

	/**
	 * Depth-first search that checks the root first and returns the first view of the type, or
	 * null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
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

	/**
	 * Creates dir if needed and writes size zero bytes, so the file length equals size.
	 */
	private static File file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	private static int rows(SQLiteDatabase db, String table) {
		// queryNumEntries returns a long, narrowed here to compare with int literals.
		return (int) DatabaseUtils.queryNumEntries(db, table);
	}
}
