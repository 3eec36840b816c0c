/*
 * Initializes the music service when it starts. On a background thread it copies preferences into
 * service fields and registers the service with the playback controller. If the controller is
 * idle, it restores sound settings and either the saved queue or, when the app was last in the
 * foreground, a random position in the library. On the main thread it then prepares and seeks the
 * restored track, or starts a session update if playback is already running. Last, it applies
 * shuffle, repeat and the requested start action.
 */
package com.music.app.free.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.PlugService;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.UiPreferences;

import java.util.List;
import java.util.Random;

final class StartupTask
		extends AsyncTask {
	final MusicService service;
	/**
	 * Written on the background thread and read on the main thread in onPostExecute.
	 */
	boolean queueRestored = false;
	/**
	 * This is the start id from MusicService.onStart. Value 1 skips the library load, and 2, 3 and
	 * 4 start the current track, play the next one, or go to the previous track or restart after
	 * startup.
	 */
	private int action = 0;

	@Override
	protected final Object doInBackground(Object[] objects) {
		// Two starts before the service is up give two tasks on the pool: one at a time, so only the
		// first finds the controller idle and restores the queue.
		synchronized (StartupTask.class) {
			return loadPlaybackState();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected final void onPostExecute(Object obj) {
		final PlaybackController controller = PlaybackController.getInstance();
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(service);

		// A restored queue has its current track prepared and moved to the saved seek position
		// before effects are set up.
		if (queueRestored) {
			// Set the playback position
			int playbackSeek = settings.getInt(
					"com.ixvivio.syncspeakr.saved_seek", 0);
			controller.prepareCurrentTrack();
			controller.seekTo(playbackSeek);

			service.setupSoundEffects();
		} else {
			// Without a restored queue, a controller that is already playing gets a fresh
			// SessionUpdateTask in place of any pending one, and effects are flagged for the next
			// update either way.
			if (controller.playing) {
				if (service.artLoadTask != null)
					service.artLoadTask.cancel(false);

				// Metadata & Session States
				if (AppUtils.hasIceCreamSandwich)
					service.artLoadTask = new SessionUpdateTask(service)
							.executeOnExecutor(AppUtils.threadPool,
									new Void[] { null });
				else
					service.artLoadTask = new SessionUpdateTask(service)
							.execute(new Void[] { null });
			}
			MusicService.enableSoundEffects(service);
		}

		controller.setWakeLockMode(service);

		// Load the shuffle mode
		if (controller.shuffleMode == 0)
			controller.setShuffleMode(PlayerSettings.getShuffleMode(service));

		// The action runs after the restore, so starting or skipping acts on the restored queue.
		if (action == 2)
			controller.startCurrent();
		else if (action == 4)
			controller.previousOrRestart();
		else if (action == 3)
			controller.playNext();

		// The stored string maps to a controller value: Repeat All (also the default when unset)
		// to 1, Repeat One to 2, anything else to 0.
		String repeatMode = settings.getString("repeat_mode", "Repeat All");

		if (repeatMode.equals("Repeat All")) {
			controller.setRepeatMode(1);
		} else if (repeatMode.equals("Repeat One")) {
			controller.setRepeatMode(2);
		} else {
			controller.setRepeatMode(0);
		}

		PlugService.syncService(service);
	}

	public StartupTask(MusicService service, int action) {
		this.service = service;
		this.action = action;
	}

	private Void loadPlaybackState() {
		// Preference flags are copied into service fields first, because SessionUpdateTask and
		// MusicService read them on later runs.
		service.extremeCoverQuality = UiPreferences
				.isExtremeCoverQuality(service);
		service.trackMusic = UiPreferences.isTrackMusic(service);
		service.autoHideNotification = UiPreferences
				.isAutoHideNotification(service);
		service.scrobbleSls = UiPreferences.isScrobbleSls(service);
		service.lockscreenAlbumArt = UiPreferences
				.isLockscreenAlbumArt(service);
		service.broadcastNowPlaying = UiPreferences
				.isBroadcastNowPlaying(service);

		service.crossfading = PlayerSettings.isCrossfadingEnabled(service);

		service.setAudioFocusLevel();
		service.setPreviousTrackMode();
		final PlaybackController controller = PlaybackController.getInstance();
		try {
			service.audioManager
					.registerMediaButtonEventReceiver(service.mediaButtonComponent);
		} catch (SecurityException se) {
			AppUtils.logException(se);
		}

		controller.setAudioManager(service.audioManager);
		controller.setCrossfade(service.crossfading);
		// The service becomes a controller listener here, so its onPlayerStateChanged callbacks
		// begin after this point.
		controller.addListener(service); // Start listening to
											// PlaybackController callbacks
		PreferenceManager.getDefaultSharedPreferences(service)
				.registerOnSharedPreferenceChangeListener(service);
		// The audio manager is set a second time, now from the system service, replacing the one
		// handed over above.
		controller.setAudioManager((AudioManager) service
				.getSystemService(Context.AUDIO_SERVICE));

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(service);
		// The restore block runs only when the controller is idle, so a start while playback is
		// active leaves the queue as it is.
		if (controller.isIdle()) {

			// Restore the sound balance
			float leftBalance = PlayerSettings.getSoundBalanceLeft(service);
			float rightBalance = PlayerSettings.getSoundBalanceRight(service);

			// Enable/disable gapless playback
			controller.setGapless(PlayerSettings.isGaplessPlayback(service));

			// Set the balance levels
			controller.setVolume(leftBalance, rightBalance);

			if (action != 1)
				SongLibrary.loadTracks(service.getApplicationContext()); // Load
																			// all
																			// the
																			// songs
																			// on
																			// the
																			// device

			// Restore the saved queue
			List<Track> savedQueue = service.loadSavedQueue(settings);
			if (savedQueue != null && !savedQueue.isEmpty()) {

				// Tracks go to removeTrackSilently from last to first; skipQueued then moves to
				// the saved queue_position, or 0 when it is absent.
				for (int i = savedQueue.size() - 1; i >= 0; i--) {
					controller.removeTrackSilently(savedQueue.get(i));
				}

				service.queue = savedQueue;
				controller.skipQueued(settings.getInt(
						"queue_position", 0));
				queueRestored = true;
			} else {
				queueRestored = false;
			}

			// With no restored queue and the app last in the foreground, the whole library is
			// handed over the same way and a random index in [0, length) is chosen, so 200 tracks
			// give 0 to 199. Failures are logged and leave queueRestored false.
			if (PlaybackService.wasInForeground && !queueRestored) {
				try {
					AppUtils.debugTrace();
					Track[] allTracks = SongLibrary
							.getTracks(service);
					if (allTracks != null && allTracks.length > 0) {
						for (int i = allTracks.length - 1; i >= 0; i--) {
							controller.removeTrackSilently(allTracks[i]);
						}
						controller.skipQueued(new Random()
								.nextInt(allTracks.length));
						queueRestored = true;
					}
				} catch (Throwable t) {
					AppUtils.logException(t);
				}
			}
		}

		return null;
	}

}
