/*
 * Exercises the main screen's device MENU key and the now-playing quick-action bar, under a fixed
 * phone-sized configuration. setUp resets the player and the cached preference helpers before
 * installing the sample library, and tearDown takes the screen through pause, stop and destroy
 * before stopping the service. Quick-action tests store which action a slot holds, launch, start
 * playback, expand the panel by tapping the mini player and tap the cover to show the bar;
 * quickAction then finds a button by its label. Results are read from started intents, the track's
 * MediaStore row and the favorites playlist.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.genre.MusicControllerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The menu key and the now-playing quick actions Share, ringtone and Favorite on the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NowPlayingActionsJobsTest {

	private final ServiceRun run = new ServiceRun();
	/**
	 * Stays null if a test fails before launch, which tearDown checks.
	 */
	private ActivityController<ViewPagerActivity> screen;
	private ViewPagerActivity main;

	@Before
	public void setUp() throws Exception {
		ServiceRun.resetPlayer();
		// The preference helpers keep the preferences of the first context they saw.
		ReflectionHelpers.setStaticField(UiPreferences.class, "prefs", null);
		// Both helpers are cleared, one by reflection and one through its field, so each re-reads
		// the preferences of this test's context.
		PlayerSettings.prefs = null;
		TestLibrary.install();
		TestLibrary.addSampleLibrary(run.app);
	}

	@After
	public void tearDown() {
		// Takes the activity through the rest of its lifecycle before the service is stopped.
		if (screen != null)
			screen.pause().stop().destroy();
		run.stop();
	}

	private void launch() throws Exception {
		screen = Robolectric.buildActivity(ViewPagerActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(run.app, ViewPagerActivity.class.getName())).setup();
		main = screen.get();
		run.settle();
	}

	/** Presses and releases the device MENU key, as the window hands it to the activity. */
	private void pressMenuKey() throws Exception {
		// Sending the key through the window callback routes it the way the framework does,
		// instead of calling a key method on the activity.
		main.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		run.settle();
	}

	@Test
	public void menuKeyFirstAsksForItsActionThenRunsIt() throws Exception {
		launch();
		// The first press shows a chooser; row 6 is Open Settings, and choosing it stores that
		// label under menu_binding.
		pressMenuKey();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(chooser);
		ListView rows = chooser.getListView();
		assertEquals("Open Settings", rows.getAdapter().getItem(6));
		rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
		run.settle();
		assertEquals("Open Settings", PreferenceManager.getDefaultSharedPreferences(main).getString("menu_binding", null));

		// With a binding stored, the second press skips the chooser and starts SettingsActivity
		// for a result.
		pressMenuKey();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(opened);
		assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
	}

	/**
	 * Starts the first track with the mini player, expands the now-playing panel by tapping the mini player and opens
	 * the quick-action bar by tapping the cover.
	 */
	private Track playAndOpenQuickActions() throws Exception {
		main.findViewById(R.id.btn_miniplayer_play).performClick();
		run.settle();
		// A non-null current track confirms that the play click loaded one before the panel is
		// opened.
		Track current = MediaUtils.getCurrentTrack(main);
		assertNotNull(current);
		main.findViewById(R.id.layout_musiccontroller).performClick();
		frames();
		// The cover view belongs to the controller fragment, so it is found through that
		// fragment's view.
		controller().getView().findViewById(R.id.img_controller_album).performClick();
		run.settle();
		return current;
	}

	/** Draws the window for a second of frames, which runs the panel's slide (Robolectric draws nothing itself). */
	private void frames() throws Exception {
		View window = main.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out; a bitmap of its size lets each draw cover the whole window.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 rounds of 16 ms make about one second, each advancing the clock by one frame and then
		// drawing.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
		run.settle();
	}

	private MusicControllerFragment controller() {
		// Returns the first MusicControllerFragment among the fragments attached directly to the
		// activity.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof MusicControllerFragment)
				return (MusicControllerFragment) fragment;
		throw new AssertionError("no now-playing controller");
	}

	private TextView quickAction(int labelId) {
		ViewGroup bar = (ViewGroup) controller().getView().findViewById(R.id.layout_controller_quickactions);
		// The labels seen are collected only to name them in the failure message.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView action = (TextView) bar.getChildAt(i);
			// Every child of the bar is cast to TextView, so a child of another type makes this
			// throw.
			if (main.getString(labelId).contentEquals(action.getText()))
				return action;
			shown.append('"').append(action.getText()).append("\" ");
		}
		throw new AssertionError("no quick action " + main.getString(labelId) + " among " + shown);
	}

	@Test
	public void shareQuickActionSendsTheCurrentFile() throws Exception {
		// Slot 0 of the bar is set to Share before launch, so the bar is built with it.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("quickAction_0", "Share").commit();
		launch();
		Track current = playAndOpenQuickActions();
		// Earlier starts are cleared so that the next started activity is the share chooser.
		shadowOf(main).clearNextStartedActivities();
		quickAction(R.string.Share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		// The stream extra is a file URI built from the track's path.
		assertEquals(Uri.parse("file://" + current.path), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void ringtoneQuickActionMarksTheCurrentTrack() throws Exception {
		// Slot 1 of the bar is set to the ringtone action before launch.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("quickAction_1", "Use as Ringtone").commit();
		launch();
		Track current = playAndOpenQuickActions();
		quickAction(R.string.Use_as_Ringtone).performClick();
		run.settle();
		// The current track's MediaStore row must have IS_RINGTONE set to 1 after the action.
		Cursor row = main.getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, current.id),
				new String[] { MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		row.close();
	}

	@Test
	public void favoriteQuickActionAddsAndRemovesTheCurrentTrack() throws Exception {
		launch();
		Track current = playAndOpenQuickActions();
		// The same view is reused: after adding, its label reads Remove, and after the second
		// click the favorites are empty and the label reads Add again.
		TextView favorite = quickAction(R.string.Add_To_Favorites_short);
		favorite.performClick();
		run.settle();
		assertTrue(PlaylistManager.getFavoriteSongs(main).contains(current));
		assertEquals(main.getString(R.string.Remove_Favorites_short), favorite.getText().toString());

		favorite.performClick();
		run.settle();
		assertTrue(PlaylistManager.getFavoriteSongs(main).isEmpty());
		assertEquals(main.getString(R.string.Add_To_Favorites_short), favorite.getText().toString());
	}
}
