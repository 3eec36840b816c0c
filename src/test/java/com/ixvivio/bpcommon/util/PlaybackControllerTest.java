/*
 * Exercises the PlaybackController singleton with four tracks registered through TestLibrary.
 * setUp resets the player through ServiceRun, writes fields straight onto the shared instance
 * (shuffle order, restart mode, focus policy, audio manager) and records every event code sent to
 * a listener. Tests then assert on both the controller's fields and those codes. Steps that post
 * work to the main looper are followed by idle() so that their effects are visible before the
 * checks.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Transport, repeat/shuffle, queue and audio-focus behaviour of the player engine. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

	private PlaybackController controller;
	/**
	 * Holds event codes in arrival order. JUnit makes a new test instance for each test, so each
	 * test starts with an empty list.
	 */
	private final List<Integer> events = new ArrayList<>();
	private Track a, b, c, d;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The library is installed before any addTrack call.
		TestLibrary.install();
		a = track(context, "Alpha", 1, 31);
		b = track(context, "Bravo", 2, 32);
		c = track(context, "Charlie", 3, 33);
		d = track(context, "Delta", 4, 34);

		ServiceRun.resetPlayer();
		controller = PlaybackController.getInstance();
		controller.shuffledOrder.clear();
		controller.restartMode = 2;
		controller.audioFocusPolicy = 3;
		controller.setAudioManager((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		controller.addListener(new PlayerStateListener() {
			@Override
			public void onPlayerStateChanged(int event) {
				events.add(event);
			}
		});
	}

	private static Track track(Context context, String title, int number, int seconds) throws Exception {
		// The row id is parsed from the content Uri that addTrack returns and becomes the Track
		// id, so it compares directly with currentTrackId.
		long id = ContentUris.parseId(TestLibrary.addTrack(context, title, "Artist", "Album", "Pop", number, seconds));
		File file = new File(Environment.getExternalStorageDirectory(), "Music/Album/" + title + ".mp3");
		return new Track((int) id, file.getPath(), title, "Artist", number, "Album", 1, number);
	}

	/** Queues the tracks so that the first one plays first. */
	private void queue(Track... tracks) {
		// Runs from last to first because each call puts its track ahead of the ones before it.
		// For example, queue(a, b, c) passes c, then b, then a, which leaves a first.
		for (int i = tracks.length - 1; i >= 0; i--) {
			controller.removeTrackSilently(tracks[i]);
		}
	}

	private static void idle() {
		// Runs every task that is currently posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playPauseNextAndPrevious() {
		queue(a, b, c);
		assertTrue(controller.startCurrent());
		idle();
		assertTrue(controller.playing);
		assertEquals(a.id, controller.currentTrackId);
		assertTrue(events.contains(1) && events.contains(2));

		assertTrue(controller.pause());
		assertFalse(controller.playing);
		controller.togglePlayPause();
		assertTrue(controller.playing);
		assertEquals(a.id, controller.currentTrackId);

		assertTrue(controller.playNext());
		idle();
		assertTrue(controller.playing);
		assertEquals(b.id, controller.currentTrackId);
		assertEquals(c.id, controller.getNextTrackId());

		// Going back from b is expected to play a again and make b the next track, rather than
		// restarting b.
		assertTrue(controller.previousOrRestart());
		idle();
		assertTrue(controller.playing);
		assertEquals(a.id, controller.currentTrackId);
		assertEquals(b.id, controller.getNextTrackId());
	}

	@Test
	public void repeatModesAndShuffle() {
		queue(a, b, c);
		controller.startCurrent();
		idle();

		controller.setRepeatMode(2);
		// With repeat mode 2, completion keeps a current and playing.
		controller.onCompletion(controller.primaryPlayer);
		assertTrue(controller.playing);
		assertEquals(a.id, controller.currentTrackId);

		controller.setRepeatMode(1);
		controller.playNext();
		idle();
		controller.playNext();
		idle();
		assertEquals(c.id, controller.currentTrackId);
		// With repeat mode 1, completing the last track, c, wraps round to a and keeps playing.
		controller.onCompletion(controller.primaryPlayer);
		idle();
		assertTrue(controller.playing);
		assertEquals(a.id, controller.currentTrackId);

		controller.setShuffleMode(1);
		assertTrue(events.contains(12));
		assertEquals(a.id, controller.currentTrackId);
		// Shuffling keeps a current. The upcoming ids are compared as a set, so their order does
		// not matter here.
		assertEquals(new HashSet<>(Arrays.asList(b.id, c.id)), ids(controller.getUpcomingIds()));
		controller.setShuffleMode(0);
		// Turning shuffle off gives the upcoming ids in exactly the order c, b.
		assertArrayEquals(new int[] { c.id, b.id }, controller.getUpcomingIds());

		controller.setRepeatMode(0);
		controller.playNext();
		idle();
		controller.playNext();
		idle();
		assertEquals(c.id, controller.currentTrackId);
		// The event list is cleared so that only the events from this completion are checked.
		events.clear();
		controller.onCompletion(controller.primaryPlayer);
		idle();
		// With repeat off, completing c stops playback, moves back to a and raises event 8.
		assertFalse(controller.playing);
		assertEquals(a.id, controller.currentTrackId);
		assertTrue(events.contains(8));
	}

	private static HashSet<Integer> ids(int[] values) {
		HashSet<Integer> set = new HashSet<>();
		for (int v : values) {
			set.add(v);
		}
		return set;
	}

	@Test
	public void queueOperations() {
		assertFalse(controller.hasQueue());
		queue(a, b, c, d);
		assertTrue(controller.hasQueue());
		controller.startCurrent();
		idle();

		assertTrue(controller.removeQueuedSong(b));
		assertEquals(c.id, controller.getNextTrackId());
		// After b is removed, skipping two steps from a passes c and lands on d, so the history
		// reads a, c, d.
		assertTrue(controller.skipForward(2));
		idle();
		assertEquals(d.id, controller.currentTrackId);
		assertArrayEquals(new int[] { a.id, c.id, d.id }, controller.getHistoryIds());

		// Removing the playing track moves on; at the end of the queue it starts over, paused.
		controller.removeUpcomingSong(d, true);
		idle();
		assertEquals(2, controller.getQueueSize());
		assertEquals(a.id, controller.currentTrackId);
		assertFalse(controller.playing);

		events.clear();
		controller.saveState(false);
		// saveState(false) is expected to raise exactly one event, code 19, and nothing else.
		assertEquals(Arrays.asList(19), events);

		controller.clearQueues();
		assertFalse(controller.hasQueue());
	}

	@Test
	public void audioFocusLoss() {
		queue(a, b);
		controller.startCurrent();
		idle();
		assertTrue(controller.playing);

		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking lowers the left volume to 0.1, and regaining focus restores it to 1.
		assertEquals(0.1f, controller.primaryPlayer.leftVolume, 0.001f);
		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, controller.primaryPlayer.leftVolume, 0.001f);

		// A transient loss pauses and a later gain resumes. After a permanent loss, a gain does
		// not resume, under the focus policy 3 set in setUp.
		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(controller.playing);
		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(controller.playing);

		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(controller.playing);
		controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(controller.playing);
	}
}
