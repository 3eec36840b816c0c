/*
 * Robolectric tests that call MediaUtils, PlaylistManager and NavigationUtils directly against the
 * shared PlaybackController from getInstance. setUp adds four tracks of 31–34 s and clears both
 * track caches. It also resets the controller's queues, listeners, shuffle, stopped flag, repeat
 * mode and audio manager so each test starts from an empty queue, and tearDown releases and clears
 * again. Queue checks read the upcoming stack from the top down and compare id strings, which
 * keeps order and duplicates visible.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Identifiable;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.TestLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules MediaUtils carries: the track selection filter, queue order and range, and M3U export. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

	private Context context;
	private PlaybackController controller;
	private Track a, b, c, d;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestLibrary.install();
		// Both the cache field and clearTrackCache are cleared, so no track from an earlier test
		// is served by id.
		MediaUtils.trackCache.clear();
		MediaUtils.clearTrackCache();
		// Every track is longer than 20 s, so all four pass the default short-track filter.
		a = track("Alpha", 1, 31);
		b = track("Bravo", 2, 32);
		c = track("Charlie", 3, 33);
		d = track("Delta", 4, 34);
		controller = PlaybackController.getInstance();
		controller.stopAndRelease();
		controller.listeners.listenerList.clear();
		controller.clearQueues();
		controller.shuffleMode = 0;
		controller.stopped = false;
		controller.repeatMode = 1;
		controller.audioManager = null;
		// Playback calls need an audio manager; the field is nulled first so this setter call is
		// what installs it.
		controller.setAudioManager((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
	}

	@After
	public void tearDown() {
		controller.stopAndRelease();
		controller.clearQueues();
		MediaUtils.trackCache.clear();
		MediaUtils.clearTrackCache();
	}

	private Track track(String title, int number, int seconds) throws Exception {
		int id = (int) ContentUris.parseId(TestLibrary.addTrack(context, title, "Artist", "Album", "Pop", number, seconds));
		return MediaUtils.getTrackById(id, context);
	}

	/** Ids of the upcoming queue in play order (the top of the stack plays next). */
	private String upcoming() {
		StringBuilder sb = new StringBuilder();
		// The top of the stack sits at the highest index, so walking down from count-1 lists
		// tracks in play order.
		for (int i = controller.upcomingQueue.count - 1; i >= 0; i--) {
			sb.append(controller.upcomingQueue.elementAt(i).getId()).append(' ');
		}
		return sb.toString().trim();
	}

	private static void idle() {
		// Runs the main-looper tasks that the play calls posted, so currentTrackId is set before
		// it is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String ids(Identifiable... items) {
		return ids(Arrays.asList(items));
	}

	private static String ids(Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object i : items) sb.append(((Identifiable) i).getId()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void selectionFilterHidesShortTracksAndNonMusicByPreference() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The defaults hide tracks of 20000 ms or less and non-music audio. A null context gives
		// the same filter.
		assertEquals("duration > 20000 AND is_music != 0", MediaUtils.getTrackSelectionFilter(context));
		assertEquals("duration > 20000 AND is_music != 0", MediaUtils.getTrackSelectionFilter(null));

		// At 10 s the jingle falls under the duration limit, so only the four setUp tracks come
		// back.
		Track jingle = track("Jingle", 5, 10);
		List<Track> recent = MediaUtils.getRecentTracks(context, 10);
		assertEquals(4, recent.size());
		assertFalse(recent.contains(jingle));

		// Turning off hide_short_tracks drops the duration clause, and the limit argument caps the
		// result, here at 2.
		prefs.edit().putBoolean("hide_short_tracks", false).commit();
		assertEquals("is_music != 0", MediaUtils.getTrackSelectionFilter(context));
		assertTrue(MediaUtils.getRecentTracks(context, 10).contains(jingle));
		assertEquals(2, MediaUtils.getRecentTracks(context, 2).size());

		prefs.edit().putBoolean("show_all_audio", true).commit();
		// show_all_audio drops the is_music clause. With short tracks shown as well, no filter
		// remains at all (null).
		assertNull(MediaUtils.getTrackSelectionFilter(context));
		prefs.edit().putBoolean("hide_short_tracks", true).commit();
		assertEquals("duration > 20000", MediaUtils.getTrackSelectionFilter(context));
	}

	@Test
	public void playEnqueueFirstAndAppendKeepListOrder() {
		// The first track plays and the rest become upcoming.
		assertTrue(MediaUtils.playTrackList(context, Arrays.asList(a, b)));
		idle();
		assertEquals(a.id, controller.currentTrackId);
		assertEquals(ids(b), upcoming());

		assertTrue(MediaUtils.appendTracksToQueue(context, Arrays.asList(c, d)));
		assertEquals(ids(b, c, d), upcoming());

		// enqueueTracksFirst puts the given tracks before the existing upcoming ones in list order
		// and does not remove duplicates, so c and d now appear twice.
		assertTrue(MediaUtils.enqueueTracksFirst(context, Arrays.asList(d, c)));
		assertEquals(ids(d, c, b, c, d), upcoming());

		// An empty list and a null context both return false and leave the queue unchanged.
		assertFalse(MediaUtils.appendTracksToQueue(context, new ArrayList<Track>()));
		assertFalse(MediaUtils.enqueueTracksFirst(null, Arrays.asList(a)));
		assertEquals(ids(d, c, b, c, d), upcoming());
	}

	@Test
	public void queueRangeStartsAtStartAndQueuesFromEnd() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SongListAdapter adapter = new SongListAdapter(activity, Arrays.asList(a, b, c, d));

		// Arguments 1 and 2 queue nothing and return false.
		assertFalse(MediaUtils.queueTracksRange(activity, adapter, 1, 2));
		assertEquals(0, controller.getQueueSize());

		// With arguments 2 and 1, c (index 2) plays, d follows, and b and c are in history.
		assertTrue(MediaUtils.queueTracksRange(activity, adapter, 2, 1));
		idle();
		assertEquals(c.id, controller.currentTrackId);
		assertEquals(ids(d), upcoming());
		assertEquals(ids(b, c), ids(controller.historyQueue));

		// With 0 and 0, the first track plays and the remaining three follow in list order.
		assertTrue(MediaUtils.queueTracksRange(activity, adapter, 0, 0));
		idle();
		assertEquals(a.id, controller.currentTrackId);
		assertEquals(ids(b, c, d), upcoming());
	}

	@Test
	public void m3uExportWritesNamesBesideTheFileAndPathsElsewhere() throws Exception {
		// The playlist order b, a, c differs from insertion order, so the exports must follow the
		// playlist.
		assertTrue(PlaylistManager.createPlaylist("Mix", Arrays.asList(b, a, c), context));
		Playlist mix = (Playlist) PlaylistManager.listPlaylists(context).get(0);

		// Written into the tracks' own folder, the file lists bare file names.
		File beside = new File(new File(a.path).getParentFile(), "mix.m3u");
		assertTrue(PlaylistManager.exportM3u(context, beside.getPath(), mix));
		assertEquals("Bravo.mp3\nAlpha.mp3\nCharlie.mp3\n",
				new String(Files.readAllBytes(beside.toPath()), StandardCharsets.UTF_8));

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NavigationUtils.exportPlaylistM3u(activity, mix);
		// NavigationUtils writes to the external storage root under the playlist title, where full
		// paths are listed instead.
		File exported = new File(Environment.getExternalStorageDirectory(), "Mix.m3u");
		assertEquals(b.path + "\n" + a.path + "\n" + c.path + "\n",
				new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));

		// Importing the full-path file under a new name gives back the same three tracks in the
		// same order; the new playlist is read as item 0 of the list.
		assertTrue(PlaylistManager.importM3u(context, exported.getPath(), "Again"));
		Playlist again = (Playlist) PlaylistManager.listPlaylists(context).get(0);
		assertEquals("Again", again.title);
		List<Track> tracks = PlaylistManager.getPlaylistTracks(context, again.id);
		assertEquals(ids(b, a, c), ids(tracks));
	}
}
