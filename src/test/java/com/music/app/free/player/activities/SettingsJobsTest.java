package com.music.app.free.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.music.app.free.player.genre.AlbumGridFragment;
import com.ixvivio.bpcommon.browse.AlbumsFragment;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.genre.SlidingMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The settings screen (J64-J73), opened the way the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest {

	private Application app;
	private final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestLibrary.install();
	}

	@After
	public void tearDown() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	@Test
	public void settingsScreenReportsAChangeTheMainScreenReloadsFor() throws Exception {
		TestLibrary.addSampleLibrary(app);
		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(app, ViewPagerActivity.class.getName())).setup();
		settle();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.main_viewpager);
		assertTrue(((PlayerPagerAdapter) pager.getAdapter()).getItem(2) instanceof AlbumGridFragment);

		clickMenu(main.get(), "Settings");
		ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(422, opened.requestCode);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		settle();

		Preference albumView = settings.findPreference("albumlist_type");
		assertEquals("Grid", albumView.getSummary());
		click(settings, "albumlist_type");
		pick((android.app.AlertDialog) ShadowDialog.getLatestDialog(), "List");
		assertEquals("List", albumView.getSummary());
		settings.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		shadowOf(main.get()).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
		settle();
		assertTrue(((PlayerPagerAdapter) pager.getAdapter()).getItem(2) instanceof AlbumsFragment);
	}

	/** Clicks the left menu's row with this title. */
	private void clickMenu(ViewPagerActivity main, String title) throws Exception {
		SlidingMenuFragment menu = (SlidingMenuFragment) main.getSupportFragmentManager().findFragmentByTag("slidingmenu");
		ListView list = menu.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** Clicks a preference as its row in the settings list does. */
	private void click(PreferenceActivity settings, String key) throws Exception {
		Preference preference = settings.findPreference(key);
		ReflectionHelpers.callInstanceMethod(preference, "performClick",
				ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
		settle();
	}

	/** Taps the row showing this text in a list dialog. */
	private void pick(android.app.AlertDialog dialog, String text) throws Exception {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(rowText(row))) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The first text a row shows. */
	private static String rowText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = rowText(((ViewGroup) view).getChildAt(i));
				if (text != null && !text.isEmpty()) {
					return text;
				}
			}
		}
		return null;
	}

	/** Runs the main looper, the services the app starts and its background pool until nothing is left to do. */
	private void settle() throws Exception {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				startService(started);
				continue;
			}
			if (!waitIdle((ThreadPoolExecutor) AppUtils.threadPool) && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		for (ServiceController<?> running : services) {
			if (running.get().getClass() == type) {
				running.withIntent(intent).startCommand(0, services.size() + 1);
				return;
			}
		}
		services.add(Robolectric.buildService((Class<android.app.Service>) type, intent).create().startCommand(0, 1));
	}

	private static boolean waitIdle(ThreadPoolExecutor pool) throws InterruptedException {
		boolean busy = false;
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			busy = true;
			Thread.sleep(10);
		}
		return busy;
	}
}
