/*
 * Starts MusicService directly with a two-track queue already playing, then checks that the
 * service pauses when audio becomes noisy and that media button broadcasts sent to its registered
 * component play, pause and move between the tracks. setUp resets the shared PlaybackController,
 * hands it the service's audio manager, adds the service as its listener and starts the current
 * track before any test runs. tearDown settles pending work before destroying the service.
 */
package com.music.app.free.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaybackController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** The service's noisy-audio receiver and the media buttons it registers for. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private Application app;
	private ServiceController<MusicService> serviceController;
	private MusicService service;
	private PlaybackController controller;
	private Track first, second;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestLibrary.install();
		first = track("Morning Light", 1);
		second = track("River Road", 2);

		ServiceRun.resetPlayer();
		controller = PlaybackController.getInstance();
		controller.restartMode = 2;

		serviceController = Robolectric.buildService(MusicService.class).create();
		service = serviceController.get();
		controller.setAudioManager(service.audioManager);
		controller.addListener(service);
		// Called for second and then first; the tests expect first as the current track after
		// startCurrent and second to follow it on next.
		controller.removeTrackSilently(second);
		controller.removeTrackSilently(first);
		controller.startCurrent();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		new ServiceRun().settle();
		serviceController.destroy();
	}

	private Track track(String title, int number) throws Exception {
		long id = ContentUris.parseId(TestLibrary.addTrack(app, title, "Ada Lane", "First Songs", "Pop", number, 30));
		// Each non-word character of the title becomes an underscore, so Morning Light maps to
		// Music/First Songs/Morning_Light.mp3.
		File file = new File(Environment.getExternalStorageDirectory(), "Music/First Songs/" + title.replaceAll("\\W", "_") + ".mp3");
		return new Track((int) id, file.getPath(), title, "Ada Lane", number, "First Songs", 1, number);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean noisyReceiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Compares by identity with the service's own receiver and also requires the filter to
			// carry the becoming-noisy action.
			if (wrapper.broadcastReceiver == service.headsetReceiver
					&& wrapper.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void becomingNoisyPausesPlayback() throws Exception {
		assertTrue(controller.playing);
		assertTrue("noisy receiver registered while playing", noisyReceiverRegistered());

		// onReceive is called directly instead of through a broadcast; the pause shows at once,
		// while the receiver check waits until pending work has settled.
		service.headsetReceiver.onReceive(service, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertFalse(controller.playing);
		new ServiceRun().settle();
		assertFalse("noisy receiver dropped once paused", noisyReceiverRegistered());
	}

	@Test
	public void mediaButtonsDriveTheController() {
		assertEquals(first.id, controller.currentTrackId);
		// PLAY_PAUSE toggles: the first press pauses, the second resumes the same track.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(controller.playing);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(controller.playing);

		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(second.id, controller.currentTrackId);
		assertTrue(controller.playing);

		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(first.id, controller.currentTrackId);

		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(controller.playing);
	}

	/** Sends the key to the component the service registers as its media button receiver. */
	private void press(int keyCode) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setComponent(service.mediaButtonComponent);
		// Only a down event is sent; idle then runs the main looper so the receiver handles it
		// before the caller's assertions.
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.sendBroadcast(intent);
		idle();
	}
}
