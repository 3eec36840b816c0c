package com.music.app.free.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.activities.ViewPagerActivity;
import com.music.app.free.player.genre.SlidingMenuFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as AppStart does: the main screen from its launcher intent, the services it starts and its
 * background pool run until idle; taps on the left menu, on preferences and on list dialogs' rows.
 */
public final class AppDriver {

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<?>> services = new ArrayList<>();

	/**
	 * Forgets what the app's classes keep in statics from an earlier test's application: the preferences they hold
	 * and the library and typeface caches. Call before each test.
	 */
	public static void freshStart() {
		ReflectionHelpers.setStaticField(PlayerSettings.class, "prefs", null);
		ReflectionHelpers.setStaticField(UiPreferences.class, "prefs", null);
		ReflectionHelpers.setStaticField(SortOrders.class, "preferences", null);
		MediaUtils.clearAllCaches();
	}

	/** Opens the main screen as the launcher does and lets it load. */
	public ActivityController<ViewPagerActivity> launchMain() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, ViewPagerActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class, launch).setup();
		settle();
		return main;
	}

	/** Runs the main looper, the services the app starts and its background pool until nothing is left to do. */
	public void settle() throws Exception {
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

	/** Destroys the services the app started. */
	public void stopServices() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
	}

	/** Taps the left menu's row with this title. */
	public void clickMenu(ViewPagerActivity main, String title) throws Exception {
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

	/** Taps a preference as its row in the settings list does, and lets the app respond. */
	public void click(PreferenceActivity settings, String key) throws Exception {
		tap(settings, key);
		settle();
	}

	/** Taps a preference without running the looper afterwards. */
	public void tap(PreferenceActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ReflectionHelpers.callInstanceMethod(preference, "performClick",
				ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
	}

	/** Taps the row of a list dialog that shows this text. */
	public void pick(AlertDialog dialog, String text) throws Exception {
		ListView list = dialog.getListView();
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			seen.add(rowText(row));
			if (text.equals(rowText(row))) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + seen);
	}

	/** Taps a list dialog's row by position (for rows that draw their text themselves). */
	public void pickAt(AlertDialog dialog, int position) throws Exception {
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Runs the main looper until done holds; the app's AsyncTasks and scans run on real threads meanwhile. */
	public void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			settle();
			Thread.sleep(25);
		}
		settle();
	}

	/** The first text a row shows. */
	public static String rowText(View view) {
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
		for (int i = 0; i < 500 && (pool.getTaskCount() != pool.getCompletedTaskCount()); i++) {
			busy = true;
			Thread.sleep(10);
		}
		return busy;
	}
}
