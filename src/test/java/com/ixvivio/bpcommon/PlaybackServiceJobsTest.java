package com.ixvivio.bpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.activity.RecentTasksDummyActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The playback service's system side: crossfade and its warning, calls, headset and Bluetooth,
 * storage and media-store changes, idle timeout, task removal and memory, sound effects.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceJobsTest {

	private final ServiceRun run = new ServiceRun();
	private SharedPreferences prefs;
	private PlaybackController controller;
	private int morning, river;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		LibrarySteps.reset();
		morning = (int) ContentUris.parseId(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = (int) ContentUris.parseId(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		prefs = PreferenceManager.getDefaultSharedPreferences(run.app);
		prefs.edit().putString("saved_queue", morning + ";" + river).putInt("queue_position", 1).commit();
		controller = PlaybackController.getInstance();
		controller.releaseEffects();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Starts the service with "play", as the UI does; it restores the saved queue Morning Light, River Road. */
	private MusicService play() throws Exception {
		Navigator.startPlayback(run.app);
		until(() -> run.service(MusicService.class) != null
				&& run.service(MusicService.class).defaultVolume == controller.currentTrackId);
		return run.service(MusicService.class);
	}

	/** Runs the app until done holds: its background work runs on real threads, which settle alone may not see start. */
	private void until(BooleanSupplier done) throws Exception {
		run.settle();
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			run.settle();
		}
	}

	private void pass(Duration time) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		run.settle();
	}

	/** With crossfading on, the next track starts under the fading end of the current one. */
	@Test
	public void crossfadeStartsTheNextTrackBeforeTheEnd() throws Exception {
		prefs.edit().putBoolean("enable_crossfading", true).putBoolean("gapless_playback", true).commit();
		play();
		assertEquals(morning, controller.currentTrackId);

		pass(Duration.ofSeconds(24));
		assertEquals(morning, controller.currentTrackId);
		pass(Duration.ofSeconds(3));
		assertEquals(river, controller.currentTrackId);
		MediaPlayer fading = ReflectionHelpers.getField(controller, "secondaryPlayer");
		assertTrue("the old track still sounds", fading.isPlaying());
		pass(Duration.ofSeconds(6));
		assertEquals(river, controller.currentTrackId);
		assertTrue(controller.playing);
	}

	/** With crossfading on, playing a track from search warns once; the answer is remembered. */
	@Test
	public void crossfadeWarningIsShownOnce() throws Exception {
		prefs.edit().putBoolean("enable_crossfading", true).commit();
		AppDriver driver = new AppDriver();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(run.app, SearchActivity.class)).setup().get();
		((EditText) search.findViewById(R.id.tv_searchmusic_textsearch)).setText("River");
		LibrarySteps.settle(driver);
		AbsListView results = search.findViewById(R.id.lv_searchmusic_musiclist);
		int row = LibrarySteps.rows(results).indexOf("River Road");

		LibrarySteps.tap(results, row, driver);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LibrarySteps.settle(driver);
		assertTrue(prefs.getBoolean("crossfading_warning", false));
		LibrarySteps.tap(results, row, driver);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		driver.stopServices();
	}

	/** A ringing call pauses; 1.5 s after it ends playback resumes, unless the call setting says otherwise. */
	@Test
	public void phoneCallPausesAndResumesAfterIt() throws Exception {
		play();
		ShadowTelephonyManager phone = shadowOf(run.app.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(controller.playing);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		pass(Duration.ofMillis(1000));
		assertFalse(controller.playing);
		pass(Duration.ofMillis(600));
		assertTrue(controller.playing);
		assertEquals(morning, controller.currentTrackId);

		prefs.edit().putString("phonecall_behavior", "Pause music, keep music paused after call ends.").commit();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		pass(Duration.ofSeconds(3));
		assertFalse(controller.playing);
	}

	/** With "analog_start", boot brings up the plug service; a headset plugged in while idle starts playback. */
	@Test
	public void headsetPlugStartsPlayback() throws Exception {
		prefs.edit().putBoolean("analog_start", true).commit();
		run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run.settle();
		assertNotNull(run.service(PlugService.class));

		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		until(() -> controller.playing);
		assertTrue(controller.playing);
		assertEquals(morning, controller.currentTrackId);
		int starts = run.started.size();
		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		run.settle();
		assertEquals("nothing more while playing", starts, run.started.size());
	}

	/** With "bluetooth_start", an A2DP connection plays at once, an ACL connection 2.7 s later. */
	@Test
	public void bluetoothConnectionStartsPlayback() throws Exception {
		prefs.edit().putBoolean("bluetooth_start", true).commit();
		ShadowAlarmManager.setAutoSchedule(true);
		run.app.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
		run.settle();
		assertFalse(controller.playing);
		pass(Duration.ofMillis(2700));
		until(() -> controller.playing);
		assertTrue(controller.playing);
		assertEquals(2, run.started.get(0).getIntExtra("remote_action", 0));

		controller.pause();
		run.app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
				.putExtra("android.bluetooth.profile.extra.STATE", 2));
		until(() -> controller.playing);
		assertTrue(controller.playing);
	}

	/** Watching storage ("listen_storage", on by default), an eject stops the player; a mount restarts the idle service. */
	@Test
	public void storageEjectStopsAndMountRestarts() throws Exception {
		play();
		run.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
		run.settle();
		assertFalse(controller.playing);
		assertEquals(0, controller.getQueueSize());

		int starts = run.started.size();
		run.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
		run.settle();
		Intent restart = run.started.get(starts);
		assertEquals(MusicService.class.getName(), restart.getComponent().getClassName());
		assertEquals(1, restart.getIntExtra("remote_action", 0));
	}

	/** A media-store change drops the cached library, and a finished scan the marks of albums without art. */
	@Test
	public void mediaStoreChangesRefreshTheLibrary() throws Exception {
		SongLibrary.ensureServiceRunning(run.app);
		run.settle();
		assertEquals(3, SongLibrary.getTracks(run.app).length);
		TestLibrary.addTrack(run.app, "Harbor", "Ben Holt", "Second Tide", "Rock", 2, 30);
		assertEquals(4, SongLibrary.getTracks(run.app).length);

		AlbumArt.badAlbumIds.put(1, true);
		run.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///storage/emulated/0")));
		run.settle();
		assertFalse(AlbumArt.badAlbumIds.get(1));
	}

	/** Paused in the background, a 5-minute alarm first removes the notification, the next stops the service. */
	@Test
	public void idleTimeoutRemovesTheNotificationThenStops() throws Exception {
		ShadowAlarmManager.setAutoSchedule(true);
		MusicService service = play();
		controller.pause();
		until(() -> service.timeoutScheduled);
		NotificationManager notifications = run.app.getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(notifications).getNotification(590144));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(run.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.triggerAtTime);

		pass(Duration.ofMinutes(5));
		assertNull(shadowOf(notifications).getNotification(590144));
		assertFalse(shadowOf(service).isStoppedBySelf());
		pass(Duration.ofMinutes(5));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Swiping the app away pauses and stops the service; a persistent service opens the dummy task instead. */
	@Test
	public void taskRemovalPausesAndStopsUnlessPersistent() throws Exception {
		MusicService service = play();
		service.onTaskRemoved(new Intent());
		assertFalse(controller.playing);
		assertTrue(shadowOf(service).isStoppedBySelf());

		run.stop();
		prefs.edit().putBoolean("persistent_service", true).commit();
		service = play();
		service.onTaskRemoved(new Intent());
		assertTrue(controller.playing);
		assertEquals(RecentTasksDummyActivity.class.getName(),
				shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Under memory pressure the caches go, and so does the notification of a paused player. */
	@Test
	public void memoryPressureDropsCachesAndThePausedNotification() throws Exception {
		MusicService service = play();
		controller.pause();
		until(() -> service.timeoutScheduled);
		assertNotNull(SongLibrary.getTracks(run.app));
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertNull(MediaUtils.lookupCacheRef.get());
		assertNull(shadowOf(run.app.getSystemService(NotificationManager.class)).getNotification(590144));
	}

	/** The in-app equalizer, bass boost and loudness are switched on for the player's session as set. */
	@Test
	public void soundEffectsAreAppliedToThePlayer() throws Exception {
		prefs.edit().putBoolean("enable_equalizer", true).putBoolean("enable_bassboost", true)
				.putInt("bassboost_strength", 600).putBoolean("enable_loudness", true).putFloat("loudness_gain2", 800).commit();
		play();
		assertTrue(controller.getEqualizer().getEnabled());
		assertTrue(controller.getBassBoost().getEnabled());
		assertEquals(600, controller.getBassBoost().getRoundedStrength());
		assertTrue(controller.getLoudnessEnhancer().getEnabled());
		assertEquals(800, controller.getLoudnessEnhancer().getTargetGain(), 0.5f);
	}

	/** With the stock equalizer chosen, the session is handed to the system's effects panel instead. */
	@Test
	public void stockEqualizerGetsTheSession() throws Exception {
		prefs.edit().putString("equalizer_type", "Stock Equalizer").commit();
		play();
		List<Intent> opened = new ArrayList<>();
		for (Intent sent : shadowOf(run.app).getBroadcastIntents()) {
			if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(sent.getAction())) {
				opened.add(sent);
			}
		}
		assertFalse(opened.isEmpty());
		assertEquals(controller.getAudioSessionId(), opened.get(0).getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
		assertEquals(run.app.getPackageName(), opened.get(0).getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
	}
}
