/*
 * Drives the home-screen widgets through Robolectric's ShadowAppWidgetManager: each test creates a
 * widget for one provider, clicks its views and checks the intent sent to MusicService, the
 * PlaybackController state and the redrawn widget views. setUp installs the test library, adds two
 * tracks and writes a saved queue of both ids with queue_position 1 to the default shared
 * preferences, so the service has a queue to restore when a button starts it. The click, text and
 * image helpers find views by widget id and view id. tearDown stops run after every test.
 */
package com.music.app.free.player.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.MinimalisticWidgetActivity;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** The home-screen widgets: what they show and where their buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	private final ServiceRun run = new ServiceRun();
	private ShadowAppWidgetManager widgets;
	private long morning, river;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		ServiceRun.resetPlayer();
		// parseId takes the numeric last segment of the uri addTrack returns, so morning and river
		// hold the row ids the queue string and currentTrackId are compared with.
		morning = ContentUris.parseId(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = ContentUris.parseId(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		// The queue an earlier session left, stored as the service stores it.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit()
				.putString("saved_queue", morning + ";" + river).putInt("queue_position", 1).commit();
		// createWidget calls in the tests go through this shadow, and getViewFor reads back the
		// views it last applied.
		widgets = shadowOf(AppWidgetManager.getInstance(run.app));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void miniWidgetStartsTheServiceAndFollowsThePlayer() throws Exception {
		// Before any click the service has not run, so the title view holds the empty string.
		int id = widgets.createWidget(PlayerWidgetProvider.class, R.layout.widget_miniplayer);
		assertEquals("", text(id, R.id.tv_widget_songtitle));

		click(id, R.id.btn_widget_play);
		// The play click reaches the service through a started intent; the test expects
		// remote_action 2 for play, as it expects 3 for next and 4 for prev.
		assertEquals(MusicService.class.getName(), run.started.get(0).getComponent().getClassName());
		assertEquals(2, run.started.get(0).getIntExtra("remote_action", 0));
		PlaybackController controller = PlaybackController.getInstance();
		assertTrue("playing", controller.playing);
		assertEquals("Morning Light", text(id, R.id.tv_widget_songtitle));
		assertEquals("Ada Lane", text(id, R.id.tv_widget_artisttitle));
		assertEquals(R.drawable.btn_mtl_pause, image(id, R.id.btn_widget_play));

		click(id, R.id.btn_widget_next);
		assertEquals(river, controller.currentTrackId);
		assertEquals("River Road", text(id, R.id.tv_widget_songtitle));

		// A second play click toggles to pause, and the button's drawable returns to btn_mtl_play.
		click(id, R.id.btn_widget_play);
		assertFalse(controller.playing);
		assertEquals(R.drawable.btn_mtl_play, image(id, R.id.btn_widget_play));

		click(id, R.id.btn_widget_prev);
		assertEquals(morning, controller.currentTrackId);
		assertEquals("Morning Light", text(id, R.id.tv_widget_songtitle));

		// The album art is a launcher: the click starts ViewPagerActivity, read from Robolectric's
		// queue of started activities.
		widgets.getViewFor(id).findViewById(R.id.img_widget_albumart).performClick();
		assertEquals(ViewPagerActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bigWidgetSkipsFromTheServiceStartAndPauses() throws Exception {
		int id = widgets.createWidget(BigPlayerWidgetProvider.class, R.layout.widget_bigplayer);
		// Next is the first click here, so the service starts and skips in one step, and must
		// still end up playing river.
		click(id, R.id.btn_widget_next);
		assertEquals(3, run.started.get(0).getIntExtra("remote_action", 0));
		PlaybackController controller = PlaybackController.getInstance();
		assertEquals(river, controller.currentTrackId);
		assertTrue(controller.playing);
		assertEquals("River Road", text(id, R.id.tv_widget_songtitle));
		// A non-null drawable shows the big layout sets album art once a track is loaded.
		assertNotNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.img_widget_albumart)).getDrawable());

		click(id, R.id.btn_widget_play);
		assertFalse(controller.playing);
		assertEquals(R.drawable.btn_mtl_play, image(id, R.id.btn_widget_play));
		click(id, R.id.btn_widget_prev);
		assertEquals(morning, controller.currentTrackId);
	}

	/** The service restores the queue and at once goes back: the restored track's load must not swallow the other's. */
	@Test
	public void prevWhileTheServiceIsDownPlaysTheTrackBefore() throws Exception {
		// Moving the saved position to 2 before the widget exists makes prev the service's first
		// action after it restores the queue.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putInt("queue_position", 2).commit();
		int id = widgets.createWidget(PlayerWidgetProvider.class, R.layout.widget_miniplayer);
		click(id, R.id.btn_widget_prev);
		assertEquals(4, run.started.get(0).getIntExtra("remote_action", 0));
		assertEquals(morning, PlaybackController.getInstance().currentTrackId);
		assertTrue(PlaybackController.getInstance().playing);
	}

	@Test
	public void textWidgetIsConfiguredThenDrawsTheTrack() throws Exception {
		int id = widgets.createWidget(FancyWidgetProvider.class, R.layout.widget_extramini);
		// The title is drawn into an image, so its width with no track serves as the baseline for
		// the last assertion.
		int emptyWidth = ((ImageView) widgets.getViewFor(id).findViewById(R.id.img_widget_songtitle)).getDrawable().getIntrinsicWidth();

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(run.app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Resolving the configure action for the package finds the activity the manifest declares
		// for it.
		List<ResolveInfo> found = run.app.getPackageManager().queryIntentActivities(configure, 0);
		assertEquals(MinimalisticWidgetActivity.class.getName(), found.get(0).activityInfo.name);
		ActivityController<MinimalisticWidgetActivity> screen = Robolectric.buildActivity(MinimalisticWidgetActivity.class, configure).setup();
		MinimalisticWidgetActivity config = screen.get();
		((CheckBox) config.findViewById(R.id.chbx_fancywidgetconfig_playpause)).performClick();
		((CheckBox) config.findViewById(R.id.chbx_fancywidgetconfig_prev)).performClick();
		((SeekBar) config.findViewById(R.id.seekBar_fancywidgetconfig_transparency)).setProgress(128);
		// The play/pause and prev checkboxes were toggled and transparency set to 128; create must
		// reply RESULT_OK with the same widget id and finish.
		config.findViewById(R.id.tv_fancywidgetconfig_create).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(config.isFinishing());
		screen.pause().stop().destroy();
		run.uiHidden();

		click(id, R.id.btn_widget_next);
		assertEquals(river, PlaybackController.getInstance().currentTrackId);
		View widget = widgets.getViewFor(id);
		// The toggled checkboxes show up as the play button hidden and the prev button shown.
		assertEquals(View.GONE, widget.findViewById(R.id.btn_widget_play).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.btn_widget_prev).getVisibility());
		// The background alpha is the seek bar value 128.
		assertEquals(128, ((ImageView) widget.findViewById(R.id.img_widget_background)).getImageAlpha());
		assertTrue("the title is drawn", ((ImageView) widget.findViewById(R.id.img_widget_songtitle)).getDrawable()
				.getIntrinsicWidth() > emptyWidth);
	}

	/**
	 * performClick returns true only when a listener handled the click; settle then runs before
	 * the caller reads the widget.
	 */
	private void click(int widgetId, int viewId) throws Exception {
		assertTrue(widgets.getViewFor(widgetId).findViewById(viewId).performClick());
		run.settle();
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private int image(int widgetId, int viewId) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}
}
