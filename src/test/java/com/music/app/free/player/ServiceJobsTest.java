/*
 * Runs MusicService through its jobs as the app triggers them: most tests store a queue in the
 * default shared preferences, start playback with Navigator and wait in until for sessionUpdated,
 * then inspect what the service produced. The shared ServiceRun carries the app and the running
 * service and is stopped after each test. Results are read from the foreground notification's
 * inflated views, the lock-screen client's private fields, stored preferences, the broadcasts the
 * app recorded and the play-history database.
 */
package com.music.app.free.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The music service's jobs: start and restore, notification, lock screen, queue saving,
 * scrobbling and now-playing broadcasts, play history. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	private final ServiceRun run = new ServiceRun();
	private SharedPreferences prefs;
	private PlaybackController controller;
	private int morning, river, night;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		LibrarySteps.reset();
		// Ids come from the uris addTrack returns; the last number given per track is read back
		// later as the broadcast duration (31 for Morning Light, 42 for River Road).
		morning = (int) ContentUris.parseId(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = (int) ContentUris.parseId(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		night = (int) ContentUris.parseId(TestLibrary.addTrack(run.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		prefs = PreferenceManager.getDefaultSharedPreferences(run.app);
		controller = PlaybackController.getInstance();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** The queue an earlier session left, stored as the service stores it, then a "play" start as the UI sends it. */
	private MusicService play(int position, int... ids) throws Exception {
		StringBuilder queue = new StringBuilder();
		for (int id : ids) {
			// Ids are joined by semicolons, e.g. 4, 7, 9 give "4;7;9". Position counts from 1:
			// position 2 of morning, river, night makes river current.
			queue.append(queue.length() == 0 ? "" : ";").append(id);
		}
		// commit writes synchronously, so both values are stored before the start below reads
		// them.
		prefs.edit().putString("saved_queue", queue.toString()).putInt("queue_position", position).commit();
		Navigator.startPlayback(run.app);
		// Waits until the service exists and has run its update for the track now current.
		until(() -> run.service(MusicService.class) != null && sessionUpdated(run.service(MusicService.class)));
		return run.service(MusicService.class);
	}

	/** The service's session update (notification, lock screen, broadcasts, history) has run for the current track. */
	private boolean sessionUpdated(MusicService service) {
		// True once the service's defaultVolume field holds the controller's current track id;
		// tests wait on it after each start or track change.
		return service.defaultVolume == controller.currentTrackId;
	}

	/** Runs the app until done holds: its background work runs on real threads, which settle alone may not see start. */
	private void until(BooleanSupplier done) throws Exception {
		run.settle();
		// At most 300 rounds of a 10 ms sleep plus a settle; a timeout does not fail here, the
		// caller's assertions report it.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			run.settle();
		}
	}

	/** The service restores the saved queue, its position, the seek and the repeat mode; remote_action 2 plays. */
	@Test
	public void startRestoresTheSavedSessionAndPlays() throws Exception {
		// A seek of 12000 and the repeat mode text are stored under the keys the restore reads.
		prefs.edit().putInt("com.ixvivio.syncspeakr.saved_seek", 12000).putString("repeat_mode", "Repeat One").commit();
		play(2, morning, river, night);

		assertTrue(controller.playing);
		assertEquals(river, controller.currentTrackId);
		// The 300 ms slack covers playback that has moved on since the restore.
		assertEquals(12000, controller.getPosition(), 300);
		// With river current at position 2, only night is left upcoming.
		assertArrayEquals(new int[] { night }, controller.getUpcomingIds());
		assertEquals(2, controller.repeatMode);
	}

	/** With no saved queue after the app was on screen, the whole library is queued from a random track. */
	@Test
	public void startWithoutSavedQueueQueuesTheLibrary() throws Exception {
		// Marks the app as having been on screen; with no saved_queue stored, the start falls back
		// to queueing the whole library.
		PlaybackService.wasInForeground = true;
		SongLibrary.ensureServiceRunning(run.app);
		// The current id stays -1 until a track is picked; the pick is random, so only membership
		// is checked, and playback stays paused.
		until(() -> controller.currentTrackId != -1);
		assertEquals(3, controller.getQueueSize());
		assertTrue(Arrays.asList(morning, river, night).contains(controller.currentTrackId));
		assertFalse(controller.playing);
	}

	/** A foreground notification shows the track, "pos/size Next: ..." and opens the main screen. */
	@Test
	public void notificationShowsTheTrackAndItsButtonsControlPlayback() throws Exception {
		// Position 1 of morning, river makes Morning Light current with River Road next, which
		// gives the "1/2 Next: ..." line.
		MusicService service = play(1, morning, river);

		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals(590144, shadowOf(service).getLastForegroundNotificationId());
		View big = n.bigContentView.apply(run.app, new FrameLayout(run.app));
		assertEquals("Morning Light", text(big, R.id.tv_notification_songtitle));
		assertEquals("Ada Lane", text(big, R.id.tv_notification_artisttitle));
		assertEquals("1/2 Next: River Road - Ada Lane", text(big, R.id.tv_notification_nextsong));
		assertEquals(ViewPagerActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Next moves to river; the wait is for the service's update on the new track.
		big.findViewById(R.id.btn_notification_next).performClick();
		until(() -> sessionUpdated(service));
		assertEquals(river, controller.currentTrackId);
		big.findViewById(R.id.btn_notification_play).performClick();
		// Play now toggles to paused; timeoutScheduled shows the service has handled the pause.
		until(() -> service.timeoutScheduled);
		assertFalse(controller.playing);

		big.findViewById(R.id.btn_notification_remove).performClick();
		run.settle();
		assertNull(shadowOf(run.app.getSystemService(NotificationManager.class)).getNotification(590144));
	}

	/** With "notification_remove_minimized", leaving the app while paused removes the notification. */
	@Test
	public void pausedNotificationGoesWhenTheAppIsMinimized() throws Exception {
		MusicService service = play(1, morning, river);
		controller.pause();
		// The paused notification must still exist before the preference is set, so its removal
		// below comes from minimizing.
		until(() -> service.timeoutScheduled);
		NotificationManager notifications = run.app.getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(notifications).getNotification(590144));
		prefs.edit().putBoolean("notification_remove_minimized", true).commit();
		run.uiHidden();
		until(() -> shadowOf(notifications).getNotification(590144) == null);
		assertNull(shadowOf(notifications).getNotification(590144));
	}

	/** The compact notification (Ice Cream Sandwich) with the blurred-art background shows the art behind the track. */
	@Test
	public void compactNotificationShowsItsBlurredArtBackground() throws Exception {
		// A 32 by 32 JPEG is written and registered as art for Morning Light's album; clearing all
		// caches makes the next lookup read the new row.
		File cover = new File(run.app.getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues art = new ContentValues();
		art.put("album_id", MediaUtils.getTrackById(morning, run.app).albumId);
		art.put("_data", cover.getPath());
		run.app.getContentResolver().insert(AlbumArt.ALBUM_ART_URI, art);
		MediaUtils.clearAllCaches();
		MusicService service = play(1, morning, river);
		// Set after playback started, so the notification is rebuilt by hand: removed, then shown
		// in compact form with the new background setting.
		prefs.edit().putString("notification_background", "5").commit();
		service.removeNotification();
		service.showCompactNotification(MediaUtils.getCurrentTrack(run.app));

		// The compact form is read from contentView; a drawable on the background image shows the
		// art was applied.
		View compact = shadowOf(service).getLastForegroundNotification().contentView.apply(run.app, new FrameLayout(run.app));
		assertEquals("Morning Light", text(compact, R.id.tv_notification_songtitle));
		assertNotNull(((ImageView) compact.findViewById(R.id.img_notification_background)).getDrawable());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The lock screen gets play state, metadata and (regular quality) art; a seek from it moves the player. */
	@Test
	public void lockScreenGetsMetadataAndSeeks() throws Exception {
		prefs.edit().putBoolean("extreme_cover_quality", false).commit();
		MusicService service = play(1, river, night);
		// The client's state is read from its private fields to see exactly what the service
		// handed it.
		RemoteControlClient client = (RemoteControlClient) service.remoteControl.client;

		// The checked values are River Road's title, artist, album and its track number 2, as
		// passed to addTrack.
		Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
		assertEquals("River Road", metadata.getString("7"));
		assertEquals("Ada Lane", metadata.getString("2"));
		assertEquals("First Songs", metadata.getString("1"));
		assertEquals(2, metadata.getLong("0"));
		assertNotNull(ReflectionHelpers.getField(client, "mOriginalArtwork"));
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));

		RemoteControlClient.OnPlaybackPositionUpdateListener seek = ReflectionHelpers.getField(client, "mPositionUpdateListener");
		// The listener the service gave the client is called with 20000 ms; the player's position
		// must follow within 300 ms.
		seek.onPlaybackPositionUpdate(20000);
		run.settle();
		assertEquals(20000, controller.getPosition(), 300);

		controller.pause();
		// The paused state reaches the client only after the service's pending work runs, hence
		// the wait.
		until(() -> (int) ReflectionHelpers.getField(client, "mPlaybackState") == RemoteControlClient.PLAYSTATE_PAUSED);
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
	}

	/** Pausing saves the changed queue, its position and the seek for the next start. */
	@Test
	public void pauseSavesTheQueue() throws Exception {
		MusicService service = play(1, morning, river, night);
		// With river removed, playNext from morning goes to night, so the saved queue becomes
		// morning;night at position 2.
		controller.removeQueuedSong(MediaUtils.getTrackById(river, run.app));
		controller.playNext();
		until(() -> sessionUpdated(service));
		// Four seconds of main-looper time pass before the pause, so the saved seek must be at
		// least 4000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		controller.pause();
		// The wait ends once the stored queue matches; the seek is compared with the controller's
		// own position rather than a fixed number.
		until(() -> (morning + ";" + night).equals(prefs.getString("saved_queue", null)));

		assertEquals(morning + ";" + night, prefs.getString("saved_queue", null));
		assertEquals(2, prefs.getInt("queue_position", 0));
		assertEquals(controller.getPosition(), prefs.getInt("com.ixvivio.syncspeakr.saved_seek", 0));
		assertTrue(controller.getPosition() >= 4000);
	}

	/** With SLS scrobbling and now-playing broadcasts on, start, pause and track change are announced. */
	@Test
	public void scrobblerAndNowPlayingBroadcasts() throws Exception {
		// Both settings are on before the start, so the first track is announced too.
		prefs.edit().putBoolean("scrobble_sls", true).putBoolean("broadcast_nowplaying", true).commit();
		MusicService service = play(1, morning, river);

		// Each check reads the latest recorded broadcast of that action; the start carries state 0
		// and the track's tags, with duration 31 within 1.
		Intent start = last("com.adam.aslfms.notify.playstatechanged");
		assertEquals(0, start.getIntExtra("state", -1));
		assertEquals("Morning Light", start.getStringExtra("track"));
		assertEquals("Ada Lane", start.getStringExtra("artist"));
		assertEquals("First Songs", start.getStringExtra("album"));
		assertEquals(31, start.getIntExtra("duration", 0), 1);
		Intent meta = last("com.android.music.metachanged");
		assertEquals(morning, meta.getLongExtra("id", 0));
		assertTrue(meta.getBooleanExtra("playing", false));

		controller.pause();
		until(() -> !sent("com.android.music.playstatechanged").isEmpty());
		// After the pause, the SLS state is 2 and the standard play-state broadcast says not
		// playing.
		assertEquals(2, last("com.adam.aslfms.notify.playstatechanged").getIntExtra("state", -1));
		assertFalse(last("com.android.music.playstatechanged").getBooleanExtra("playing", true));

		controller.playNext();
		until(() -> sessionUpdated(service));
		List<Intent> sls = sent("com.adam.aslfms.notify.playstatechanged");
		// A track change sends two SLS broadcasts in a row: state 3 naming Morning Light, then
		// state 0 for River Road with its track number and duration.
		Intent end = sls.get(sls.size() - 2);
		assertEquals(3, end.getIntExtra("state", -1));
		assertEquals("Morning Light", end.getStringExtra("track"));
		assertEquals(0, sls.get(sls.size() - 1).getIntExtra("state", -1));
		assertEquals(2, sls.get(sls.size() - 1).getIntExtra("track-number", 0));
		assertEquals(42, sls.get(sls.size() - 1).getIntExtra("duration", 0), 1);
		assertEquals("River Road", last("com.android.music.metachanged").getStringExtra("track"));
	}

	/** With "track_music" each new track counts a play in this period; other periods go when the service ends. */
	@Test
	public void playsAreCountedForThePeriod() throws Exception {
		// Calendar.MONTH counts from 0; the weekNr column holds this value as the period, as the
		// final assertion expects.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		MostPlayedDatabase history = new MostPlayedDatabase(run.app);
		ContentValues other = new ContentValues();
		other.put("mediastoreId", night);
		other.put("playedTime", 5);
		// A row from another period: (month + 1) % 12 never equals month, e.g. month 11 gives 0;
		// after the service stops this row must be gone.
		other.put("weekNr", (month + 1) % 12);
		history.getWritableDatabase().insert("tracks", null, other);
		history.close();
		prefs.edit().putBoolean("track_music", true).commit();

		MusicService service = play(1, morning, river);
		controller.playNext();
		until(() -> sessionUpdated(service));
		// The table is read only after stop, which the check on the other-period row depends on.
		run.stop();

		List<String> rows = new ArrayList<>();
		try (Cursor c = new MostPlayedDatabase(run.app).getReadableDatabase().query("tracks",
				new String[] { "mediastoreId", "playedTime", "weekNr" }, null, null, null, null, "mediastoreId")) {
			while (c.moveToNext()) {
				rows.add(c.getInt(0) + "x" + c.getInt(1) + "@" + c.getInt(2));
			}
		}
		// Rows are ordered by mediastoreId: morning then river, one play each in this month, and
		// night's earlier row absent.
		assertEquals(Arrays.asList(morning + "x1@" + month, river + "x1@" + month), rows);
	}

	private List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		// Every broadcast the app sent, in sending order, filtered by action.
		for (Intent intent : shadowOf(run.app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private Intent last(String action) {
		List<Intent> found = sent(action);
		// Fails with the action's name when nothing of that action was sent.
		assertFalse("no " + action, found.isEmpty());
		return found.get(found.size() - 1);
	}
}
