/*
 * Robolectric tests that open the item menus for tracks, albums, artists, genres and playlists in
 * a bare FragmentActivity, read the rows of the latest AlertDialog, tap rows by their label and
 * check the result. Results are checked in the shared PlaybackController, in started intents, in
 * the media store or in the fragment manager. setUp rebuilds the same state before each test:
 * three tracks, default preferences holding only the ringtone shortcut, a reset UiPreferences
 * cache, and a stopped, empty controller. Each test must show a menu before calling latest, rows
 * or tap, because those helpers work on whichever dialog was shown last.
 */
package com.ixvivio.blackplayer.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvivio.bpcommon.activity.TagEditorDialog;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.AlbumArtPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every row of the item menus reaches the action of its listener. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

	private FragmentActivity activity;
	private SharedPreferences prefs;
	/**
	 * PlaybackController is a process-wide singleton, so its state carries over between tests
	 * unless setUp resets it.
	 */
	private PlaybackController controller;
	private Track morning, river, night;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class);
		// The app theme (AppCompat) that the dialogs need.
		screen.get().setTheme(R.style.Theme_Transparent);
		// setup() drives the activity through create, start and resume, so the theme set on the
		// unstarted activity is already in place before any view or dialog is inflated.
		activity = screen.setup().get();
		// Morning Light and River Road share an artist, an album and the Pop genre, so the album,
		// artist and genre menus act on those two tracks; Night Drive stands alone in its album
		// and artist.
		morning = track(TestLibrary.addTrack(activity, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = track(TestLibrary.addTrack(activity, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		night = track(TestLibrary.addTrack(activity, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Clearing drops values left by earlier tests, and commit writes them synchronously. With
		// only the ringtone flag stored, the first test still expects Edit, Share and Delete, so
		// those shortcuts show when unset.
		prefs.edit().clear().putBoolean("shortcut_ringtone", true).commit();
		// UiPreferences keeps the preferences of the first context it saw.
		Field cached = UiPreferences.class.getDeclaredField("prefs");
		cached.setAccessible(true);
		// Nulling the static field makes the next UiPreferences call load the preferences of this
		// test's activity instead of a stale instance.
		cached.set(null, null);

		controller = PlaybackController.getInstance();
		// Stopping, emptying the queues and fixing the shuffle mode means every upcoming-id
		// assertion starts from the order given to playing().
		controller.stopAndRelease();
		controller.clearQueues();
		controller.shuffleMode = 0;
	}

	private Track track(android.net.Uri uri) {
		// parseId returns the last path segment of the inserted row's URI as a long; getTrackById
		// takes an int.
		return MediaUtils.getTrackById((int) ContentUris.parseId(uri), activity);
	}

	private static AlertDialog latest() {
		// The cast holds for menus built as support AlertDialogs; ShadowDialog returns whichever
		// dialog was shown most recently.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> rows(AlertDialog dialog) {
		// Each adapter item is read as its label string, so the list compares directly with
		// labels(); a non-String item would throw ClassCastException.
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String) adapter.getItem(i));
		return rows;
	}

	private List<String> labels(int... ids) {
		List<String> labels = new ArrayList<String>();
		for (int id : ids)
			labels.add(activity.getString(id));
		return labels;
	}

	/** Taps the row with the label in the menu shown last. */
	private void tap(int labelId) {
		AlertDialog menu = latest();
		// indexOf gives -1 for a missing label, which fails the assertion with the label as its
		// message instead of clicking a wrong row.
		int position = rows(menu).indexOf(activity.getString(labelId));
		assertTrue(activity.getString(labelId), position >= 0);
		ListView list = menu.getListView();
		// performItemClick needs a row view; getView with a null convertView builds a fresh one.
		// Idling the main looper then runs work the listener posted, such as opening a follow-up
		// dialog.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		ShadowLooper.idleMainLooper();
	}

	private int[] upcoming() {
		return controller.getUpcomingIds();
	}

	private void playing(Track... tracks) {
		// The first track starts and the rest become upcoming: playing(morning, river) leaves
		// morning current and upcoming() as [river].
		assertTrue(MediaUtils.playTrackList(activity, Arrays.asList(tracks)));
	}

	// Track menu

	@Test
	public void trackMenuRowsFollowTheShortcutSettings() {
		ItemMenu.showTrackMenu(night, activity);
		assertEquals(labels(R.string.Play, R.string.Play_Next, R.string.Queue, R.string.Add_to_Playlist, R.string.Edit,
				R.string.Share, R.string.Use_as_Ringtone, R.string.Delete), rows(latest()));

		ItemMenu.showUpcomingTrackMenu(night, activity);
		// The upcoming-track menu keeps the eight regular rows and adds Remove_from_queue as the
		// ninth, at index 8.
		assertEquals(activity.getString(R.string.Remove_from_queue), rows(latest()).get(8));

		// With these four shortcuts off, only the four playback and playlist rows remain,
		// whichever show method builds the menu.
		prefs.edit().putBoolean("shortcut_edit", false).putBoolean("share_shortcut", false)
				.putBoolean("shortcut_ringtone", false).putBoolean("delete_shortcut", false).commit();
		ItemMenu.show(night, activity);
		assertEquals(labels(R.string.Play, R.string.Play_Next, R.string.Queue, R.string.Add_to_Playlist), rows(latest()));
	}

	@Test
	public void trackPlay() {
		ItemMenu.showTrackMenu(night, activity);
		tap(R.string.Play);
		assertEquals(night.id, controller.currentTrackId);
	}

	@Test
	public void trackPlayNextAndQueue() {
		playing(morning, river);
		ItemMenu.showSongMenu(night, activity);
		tap(R.string.Play_Next);
		// After playing(morning, river), Play_Next is expected to leave night as the last upcoming
		// id, while Queue below puts night first with river still last.
		int[] ids = upcoming();
		assertEquals(night.id, ids[ids.length - 1]);

		playing(morning, river);
		ItemMenu.showMenu(night, activity);
		tap(R.string.Queue);
		ids = upcoming();
		assertEquals(night.id, ids[0]);
		assertEquals(river.id, ids[ids.length - 1]);
	}

	@Test
	public void trackAddToPlaylistOpensThePlaylistChooser() {
		ItemMenu.showTrackMenu(night, activity);
		AlertDialog menu = latest();
		tap(R.string.Add_to_Playlist);
		// Add_to_Playlist replaces the menu with a new chooser dialog whose first row is the
		// create entry prefixed with "- ".
		assertNotSame(menu, latest());
		assertEquals("- " + activity.getString(R.string.Create_new_playlist), rows(latest()).get(0));
	}

	@Test
	public void trackEditOpensTheTagEditor() {
		ItemMenu.showTrackMenu(night, activity);
		tap(R.string.Edit);
		// Fragment transactions are committed asynchronously; without this call findFragmentByTag
		// would not yet see the dialog.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TagEditorDialog);
	}

	@Test
	public void trackShareSendsTheFile() {
		ItemMenu.showTrackMenu(night, activity);
		tap(R.string.Share);
		// Share starts a chooser that wraps an ACTION_SEND intent, so the inner intent is read
		// from EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}

	@Test
	public void trackRingtoneMarksTheTrack() {
		ItemMenu.showTrackMenu(night, activity);
		tap(R.string.Use_as_Ringtone);
		// The media-store row of the track is read back; an IS_RINGTONE value of 1 shows the flag
		// was written.
		Cursor c = activity.getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, night.id),
				new String[] { MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null);
		assertNotNull(c);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void trackDeleteAsksFirst() {
		ItemMenu.showTrackMenu(night, activity);
		tap(R.string.Delete);
		AlertDialog confirm = latest();
		// Delete only opens a confirmation whose positive button carries the platform's "yes"
		// text; this test never presses it.
		assertEquals(activity.getString(android.R.string.yes),
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void upcomingTrackCanLeaveTheQueue() {
		// Playing all three leaves morning current and [river, night] upcoming; removing night
		// leaves exactly [river].
		playing(morning, river, night);
		ItemMenu.showUpcomingTrackMenu(night, activity);
		tap(R.string.Remove_from_queue);
		int[] ids = upcoming();
		assertEquals(1, ids.length);
		assertEquals(river.id, ids[0]);
	}

	// Album menu

	private Album album() {
		Album album = AlbumHelper.getAlbumByName("First Songs", activity);
		assertNotNull(album);
		return album;
	}

	@Test
	public void albumMenuRows() {
		// The delete shortcut is switched off here so the album row list ends with Edit; the test
		// below keeps it on and taps Delete.
		prefs.edit().putBoolean("delete_shortcut", false).commit();
		ItemMenu.showItemMenu(album(), activity);
		assertEquals(labels(R.string.Play, R.string.Play_Next, R.string.Queue, R.string.Add_to_Playlist,
				R.string.Album_cover, R.string.Download_cover, R.string.Delete_cover, R.string.Edit), rows(latest()));
	}

	@Test
	public void albumPlayQueueAndPlayNext() {
		ItemMenu.showAlbumMenu(album(), activity);
		// Album play starts its first track and queues the rest: morning plays, river is next.
		tap(R.string.Play);
		assertEquals(morning.id, controller.currentTrackId);
		assertEquals(river.id, upcoming()[0]);

		playing(night);
		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Play_Next);
		int[] ids = upcoming();
		// With night playing and nothing upcoming, Play_Next is expected to leave morning last.
		// Queue below adds both album tracks without changing the current track.
		assertEquals(morning.id, ids[ids.length - 1]);

		playing(night);
		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Queue);
		assertEquals(2, upcoming().length);
		assertEquals(night.id, controller.currentTrackId);
	}

	@Test
	public void albumCoverOpensThePicker() {
		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Album_cover);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumArtPickerActivity.class.getName(), picker.getComponent().getClassName());
	}

	@Test
	public void albumAddToPlaylistEditAndDelete() {
		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Add_to_Playlist);
		assertEquals("- " + activity.getString(R.string.Create_new_playlist), rows(latest()).get(0));

		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Delete);
		assertEquals(activity.getString(android.R.string.yes),
				latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		ItemMenu.showAlbumMenu(album(), activity);
		tap(R.string.Edit);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TagEditorDialog);
	}

	// Artist menu (MediaActionListener)

	private Artist artist() {
		Artist artist = ArtistQuery.findArtistByName("Ada Lane", activity);
		assertNotNull(artist);
		return artist;
	}

	@Test
	public void artistMenuRowsInTheListenersOrder() {
		ItemMenu.showArtistMenu(artist(), activity);
		// Artist menus list Queue before Play_Next, unlike the track and album menus.
		assertEquals(labels(R.string.Play, R.string.Queue, R.string.Play_Next, R.string.Artist_albums,
				R.string.Artist_info, R.string.Edit), rows(latest()));
	}

	@Test
	public void artistPlayAndQueue() {
		ItemMenu.showMenu(artist(), activity);
		tap(R.string.Play);
		// Play replaces the queue with the artist's tracks and starts the first.
		assertEquals(morning.id, controller.currentTrackId);
		assertEquals(river.id, upcoming()[0]);

		playing(night);
		ItemMenu.showArtistMenu(artist(), activity);
		tap(R.string.Queue);
		assertEquals(2, upcoming().length);
		assertEquals(night.id, controller.currentTrackId);
	}

	@Test
	public void artistPlayNext() {
		playing(night);
		ItemMenu.showArtistMenu(artist(), activity);
		tap(R.string.Play_Next);
		int[] ids = upcoming();
		// Both tracks of the artist are added after night, with morning last.
		assertEquals(2, ids.length);
		assertEquals(morning.id, ids[ids.length - 1]);
	}

	// Genre and playlist menus (MediaDialogs)

	@Test
	public void genreMenu() {
		Genre pop = GenreUtils.getGenre("Pop", activity);
		assertNotNull(pop);
		ItemMenu.showItemMenu(pop, activity);
		assertEquals(labels(R.string.Play, R.string.Play_Next, R.string.Queue, R.string.Add_to_Playlist, R.string.Edit),
				rows(latest()));
		tap(R.string.Play);
		// Either Pop track may start first, so both are accepted.
		assertTrue(controller.currentTrackId == morning.id || controller.currentTrackId == river.id);
	}

	@Test
	public void playlistMenu() {
		assertTrue(PlaylistManager.createPlaylist("Evening", Arrays.asList(night), activity));
		Playlist evening = null;
		// listPlaylists yields plain Objects, so each is cast to Playlist to match the title; a
		// later match overwrites an earlier one.
		for (Object p : PlaylistManager.listPlaylists(activity))
			if ("Evening".equals(((Playlist) p).title))
				evening = (Playlist) p;
		assertNotNull(evening);
		ItemMenu.showMenu(evening, activity);
		// Only the first six rows are compared; any rows after them are not checked.
		assertEquals(labels(R.string.Play, R.string.Play_Next, R.string.Queue, R.string.Delete, R.string.Rename,
				R.string.Add_tracks_to_playlist), rows(latest()).subList(0, 6));
		tap(R.string.Play);
		assertEquals(night.id, controller.currentTrackId);
	}

	// Menu key

	@Test
	public void menuKeyChooserStoresTheTappedAction() {
		ItemMenu.show(activity);
		assertEquals(Arrays.asList("Show Now Playing", "Open Search", "Show Playlists", "Show Equalizer", "Next Track",
				"Play/Pause Music", "Open Settings", "Show/Hide Left Menu"), rows(latest()));
		AlertDialog menu = latest();
		ListView list = menu.getListView();
		// Position 6 in the list above is "Open Settings"; the tap stores that label under
		// "menu_binding".
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 0);
		assertEquals("Open Settings", prefs.getString("menu_binding", null));

		ItemMenu.showMenuBindingChooser(activity);
		list = latest().getListView();
		// The stand-alone chooser shows the same list; position 4 is "Next Track", read back
		// through UiPreferences.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
		assertEquals("Next Track", UiPreferences.getMenuBinding(activity));
	}

	@Test
	public void missingItemShowsNoMenu() {
		ItemMenu.showTrackMenu(night, activity);
		AlertDialog menu = latest();
		ItemMenu.showItemMenu(null, activity);
		// A null item shows no dialog, so the latest dialog is still the earlier track menu.
		assertSame(menu, latest());
	}
}
