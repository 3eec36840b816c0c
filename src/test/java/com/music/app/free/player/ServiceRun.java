package com.music.app.free.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app the way AppStart does: the main looper, the services it starts (created once, a start command per
 * start) and its background pool, until nothing is left to do. Also resets the process-wide player between tests.
 */
public final class ServiceRun {

	public final Application app = RuntimeEnvironment.getApplication();
	/** Every service start the app asked for, in order. */
	public final List<Intent> started = new ArrayList<>();
	private final List<ServiceController<?>> services = new ArrayList<>();

	/** Clears the player singleton, the track caches and the cached preferences a previous test left behind. */
	public static void resetPlayer() throws ReflectiveOperationException {
		Field cached = UiPreferences.class.getDeclaredField("prefs");
		cached.setAccessible(true);
		cached.set(null, null);
		PlaybackController controller = PlaybackController.getInstance();
		controller.stopAndRelease();
		controller.listeners.listenerList.clear();
		controller.clearQueues();
		controller.shuffleMode = 0;
		controller.repeatMode = 1;
		controller.stopped = false;
		controller.audioManager = null;
		controller.mediaReady = false;
		PlaybackService.appInForeground = false;
		PlaybackService.wasInForeground = false;
		MediaUtils.trackCache.clear();
		MediaUtils.clearTrackCache();
	}

	public void settle() throws Exception {
		int quiet = 0;
		for (int round = 0; round < 400 && quiet < 5; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				started.add(next);
				start(next);
				quiet = 0;
				continue;
			}
			boolean busy = waitIdle((ThreadPoolExecutor) AppUtils.threadPool);
			busy |= waitIdle((ThreadPoolExecutor) AppUtils.executor);
			// A task just taken off a queue shows in neither count for a moment: idle only after a few quiet looks.
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		for (ServiceController<?> running : services) {
			if (running.get().getClass() == type) {
				running.withIntent(intent).startCommand(0, services.size() + 1);
				return;
			}
		}
		services.add(Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1));
	}

	private static boolean waitIdle(ThreadPoolExecutor pool) throws InterruptedException {
		boolean busy = false;
		for (int i = 0; i < 500 && (pool.getTaskCount() != pool.getCompletedTaskCount()); i++) {
			busy = true;
			Thread.sleep(10);
		}
		return busy;
	}

	/**
	 * Taps the preference rows with these keys in turn, as the user does: screens first (each opens its dialog),
	 * then the preference.
	 */
	@SuppressWarnings("deprecation")
	public static void clickPreference(PreferenceActivity settings, String... keys) {
		ListView list = settings.getListView();
		for (String key : keys) {
			Preference preference = settings.findPreference(key);
			int position = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) == preference) {
					position = i;
				}
			}
			if (position < 0) {
				throw new AssertionError(key + " not shown");
			}
			list.performItemClick(null, position, 0);
			shadowOf(Looper.getMainLooper()).idle();
			if (preference instanceof PreferenceScreen) {
				list = ((PreferenceScreen) preference).getDialog().findViewById(android.R.id.list);
			}
		}
	}

	/** What the system tells running services once the app's last screen has left: TRIM_MEMORY_UI_HIDDEN. */
	public void uiHidden() throws Exception {
		settle();
		for (ServiceController<?> service : services) {
			service.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		}
		settle();
	}

	/** The running service of this class, or null if the app has not started one. */
	public <T extends Service> T service(Class<T> type) {
		for (ServiceController<?> running : services) {
			if (running.get().getClass() == type) {
				return type.cast(running.get());
			}
		}
		return null;
	}

	/** Destroys the services started so far. */
	public void stop() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
	}
}
