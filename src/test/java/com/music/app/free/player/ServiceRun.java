package com.music.app.free.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

	/** Clears the player singleton and the track caches a previous test left behind. */
	public static void resetPlayer() {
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
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				started.add(next);
				start(next);
				continue;
			}
			boolean busy = waitIdle((ThreadPoolExecutor) AppUtils.threadPool);
			busy |= waitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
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
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			busy = true;
			Thread.sleep(10);
		}
		return busy;
	}

	/** Destroys the services started so far. */
	public void stop() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
	}
}
