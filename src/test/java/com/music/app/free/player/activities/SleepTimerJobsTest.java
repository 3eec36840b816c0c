/*
 * These tests cover SleepTimerActivity working together with SleepTimerService. setUp restores a
 * saved two-track queue, starts playback, and waits until the controller reports playing. open()
 * starts the service and registers its binder with Robolectric, so the activity's bind receives
 * it. Time then moves forward only through pass(), which drains delayed main-looper tasks. Each
 * test checks the countdown text, the notification, and the playing flag.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.SleepTimerService;
import com.music.app.free.player.TestLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The sleep timer: its screen, the countdown notification and the pause at the end. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerJobsTest {

	private final ServiceRun run = new ServiceRun();
	private final PlaybackController controller = PlaybackController.getInstance();
	private ActivityController<SleepTimerActivity> screen;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		LibrarySteps.reset();
		// Only the ids are needed here, to write the saved queue string.
		long morning = ContentUris.parseId(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		long river = ContentUris.parseId(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		// The saved queue is stored as ids joined by ";" together with a position, and
		// startPlayback resumes from it.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit()
				.putString("saved_queue", morning + ";" + river).putInt("queue_position", 1)
				// Robolectric's MediaPlayer does not chain a next player, so tracks follow each other without gapless.
				.putBoolean("gapless_playback", false).commit();
		// Playback starts asynchronously, so the loop polls up to 300 times at 10 ms each (about
		// three seconds), settling the service each time before the assertion.
		Navigator.startPlayback(run.app);
		for (int i = 0; i < 300 && !controller.playing; i++) {
			Thread.sleep(10);
			run.settle();
		}
		assertTrue(controller.playing);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Opens the screen as the menu does; the system binds it to the sleep timer service it starts. */
	private SleepTimerActivity open() throws Exception {
		Intent service = new Intent(run.app, SleepTimerService.class);
		// The service is started before the screen opens, so it keeps running independently of the
		// activity's binding.
		run.app.startService(service);
		run.settle();
		// Robolectric does not bind to real services on its own; this makes the activity's
		// bindService receive the binder returned by the running service.
		shadowOf(run.app).setComponentNameAndServiceForBindService(new ComponentName(run.app, SleepTimerService.class),
				run.service(SleepTimerService.class).onBind(service));
		// The controller is kept in a field so a test can later drive pause, stop and destroy.
		screen = Robolectric.buildActivity(SleepTimerActivity.class, new Intent(run.app, SleepTimerActivity.class)).setup();
		run.settle();
		return screen.get();
	}

	private void pass(Duration time) throws Exception {
		// Advances the fake main-looper clock, running each delayed task that falls due, including
		// the timer's ticks.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		run.settle();
	}

	private Notification countdown() {
		// Looks up the countdown notification by the id it is posted under; this returns null once
		// the notification is cancelled.
		return shadowOf(run.app.getSystemService(NotificationManager.class)).getNotification(53561);
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into the text "null", so a comparison fails instead
		// of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** Typed minutes and Start count down in a notification, +5 min adds time, at zero playback pauses. */
	@Test
	public void timerPausesPlaybackAtZero() throws Exception {
		SleepTimerActivity timer = open();
		((CompoundButton) timer.findViewById(R.id.chbx_sleeptimer_finishlast)).setChecked(false);
		timer.minuteInput.setText("1");
		timer.startButton.performClick();
		TextView remaining = timer.findViewById(R.id.tv_sleeptimer_remaining);
		assertEquals("1:00", remaining.getText().toString());
		assertEquals(timer.getString(R.string.Sleeptimer_stop), timer.startButton.getText().toString());
		assertEquals("1:00", title(countdown()));

		timer.addTimeButton.performClick();
		// One typed minute plus five added gives 6:00, that is 360 seconds.
		assertEquals("6:00", remaining.getText().toString());
		// At 359 seconds one second still remains, so playback must continue; the next two seconds
		// pass the 360-second mark.
		pass(Duration.ofSeconds(359));
		assertTrue(controller.playing);
		pass(Duration.ofSeconds(2));
		assertFalse(controller.playing);
		assertNull(countdown());

		screen.pause().stop().destroy();
		// The reopened screen shows the previously typed minutes again, so the input survives the
		// activity being destroyed.
		assertEquals("1", open().minuteInput.getText().toString());
	}

	/** With "let the track finish" on (the default), the timer waits for the track's end, then pauses. */
	@Test
	public void timerLetsTheTrackFinish() throws Exception {
		SleepTimerActivity timer = open();
		timer.minuteInput.setText("1");
		timer.startButton.performClick();
		// With finish-last left at its default, reaching zero does not pause; the notification
		// switches to the waiting message instead.
		pass(Duration.ofMinutes(1));
		assertTrue(controller.playing);
		assertEquals(timer.getString(R.string.Sleeptimer_Wait_For_Track), title(countdown()));
		int track = controller.currentTrackId;

		// Twenty more seconds carries playback past the end of the current track, and the pause
		// happens on the track change.
		pass(Duration.ofSeconds(20));
		assertFalse(controller.playing);
		assertTrue("stopped at the next track", track != controller.currentTrackId);
		assertNull(countdown());
	}
}
