/*
 * Checks three side jobs, with a ServiceRun that supplies the app context, settles pending work
 * and stops the music service after each test. The about test goes from the settings entry to
 * AboutActivity and checks its text, its delayed license button, its dialog and link, and a back
 * press that finishes only after a delay. The other two tests open ViewPagerActivity on the sample
 * library: one leaves through the left menu's exit row and checks that playback and MusicService
 * stop, the other checks the ad banner and that playback works with no ad loaded.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.util.PlaybackController;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The about screen, leaving the app from the left menu, and the ad banner of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	private final ServiceRun run = new ServiceRun();

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		// Clears the player state left by earlier tests before the library is added.
		ServiceRun.resetPlayer();
		TestLibrary.addSampleLibrary(run.app);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void aboutScreenFromTheSettings() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ServiceRun.clickPreference(settings, "about_preference");
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals(about.getString(R.string.version_blackplayer_copyright, "2.19"),
				((TextView) about.findViewById(R.id.tv_about_copyright)).getText().toString());
		// Two seconds of main-looper time let the license button's alpha reach 1 before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1f, about.licenseButton.getAlpha(), 0f);

		about.licenseButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		about.translateAddressView.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

		// Back does not finish at once: the activity is not finishing right after the press, and
		// is finishing only after another 440 ms of looper time.
		about.onBackPressed();
		assertFalse(about.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(440));
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitFromTheLeftMenuStopsPlaybackAndTheService() throws Exception {
		// Enables the exit row in the left menu before the screen is created.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putBoolean("show_exit_button", true).commit();
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		run.settle();
		main.findViewById(R.id.btn_miniplayer_play).performClick();
		run.settle();
		assertTrue(PlaybackController.getInstance().playing);

		ListFragment menu = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("slidingmenu");
		ListView list = menu.getListView();
		// Searches the menu adapter for the row titled with the exit string; if several match, the
		// last one wins, and -1 means none, which the assert reports.
		int exit = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (main.getString(R.string.exit).equals(((MediaItem) list.getAdapter().getItem(i)).title)) {
				exit = i;
			}
		}
		assertTrue("Exit in the menu", exit >= 0);
		// performItemClick needs a real row view, so the adapter builds one for that position.
		list.performItemClick(list.getAdapter().getView(exit, null, list), exit, exit);

		assertTrue(main.isFinishing());
		assertFalse(PlaybackController.getInstance().playing);
		// getNextStoppedService returns the intent of a stopService call made through the
		// application.
		assertEquals(MusicService.class.getName(), shadowOf(run.app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void mainScreenShowsTheBannerAndWorksWithoutAnAd() throws Exception {
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		run.settle();
		ViewGroup bottom = (ViewGroup) main.findViewById(R.id.adView);
		// The banner is expected as the last child of the adView container.
		assertTrue(bottom.getChildAt(bottom.getChildCount() - 1) instanceof AdView);

		main.findViewById(R.id.btn_miniplayer_play).performClick();
		run.settle();
		assertTrue("plays with no ad loaded", PlaybackController.getInstance().playing);
		// Both the screen and its base start the service before it is up: the library is queued once.
		assertEquals(4, PlaybackController.getInstance().getQueueSize());
	}
}
