package com.music.app.free.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: launches the app from its launcher intent on a small made library, writes what the screen shows to
 * target/start/screen-1.png and .txt, taps play on the mini player and writes screen-2.*.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

	private static final File OUT = new File("target/start");

	private final List<ServiceController<?>> services = new ArrayList<>();
	private int startId;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(app);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals("one launcher activity", 1, found.size());
		launch.setClassName(app, found.get(0).activityInfo.name);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		Activity activity = controller.get();
		settle(app);
		assertTrue("MusicService started", services.stream().anyMatch(s -> s.get() instanceof MusicService));
		// The first launch opens the side menu; the user closes it with Back to see the library.
		if (((BaseNowPlayingActivity) activity).getSlidingMenu().isMenuShowing()) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			settle(app);
		}

		String screen1 = write(activity, "screen-1");
		assertTrue("the library shows the made tracks:\n" + screen1, screen1.contains("\"Morning Light\"")
				&& screen1.contains("\"Harbor\""));

		View play = activity.findViewById(R.id.btn_miniplayer_play);
		assertNotNull(play);
		play.performClick();
		settle(app);
		String screen2 = write(activity, "screen-2");

		PlaybackController playback = PlaybackController.getInstance();
		Track current = MediaUtils.getCurrentTrack(activity);
		assertNotNull("MusicService holds a current track", current);
		assertTrue("playing", playback.playing);
		String mini = dump(activity.findViewById(R.id.layout_minicontroller));
		assertTrue("the mini player shows " + current.title + ":\n" + mini, mini.contains(current.title));
		assertTrue(screen2.contains(current.title));

		controller.pause().stop().destroy();
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	/**
	 * Runs the main looper, the services the app starts and its background pools until nothing is left to do, then
	 * lets a second of the app's time pass (delayed work, animations) and does the same again.
	 */
	private void settle(Application app) throws Exception {
		quiesce(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		quiesce(app);
	}

	private void quiesce(Application app) throws Exception {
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

	/** Builds the started service the way the system does: created once, then a start command per start. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		for (ServiceController<?> running : services) {
			if (running.get().getClass() == type) {
				running.withIntent(intent).startCommand(0, ++startId);
				return;
			}
		}
		ServiceController<?> service = Robolectric.buildService((Class<android.app.Service>) type, intent).create()
				.startCommand(0, ++startId);
		services.add(service);
	}

	/** Waits for the pool's work; true if there was any. */
	private static boolean waitIdle(ThreadPoolExecutor pool) throws InterruptedException {
		boolean busy = false;
		for (int i = 0; i < 500 && (pool.getTaskCount() != pool.getCompletedTaskCount()); i++) {
			busy = true;
			Thread.sleep(10);
		}
		return busy;
	}

	/** Writes the window as PNG and the visible views as text; returns the text. */
	private static String write(Activity activity, String name) throws Exception {
		OUT.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		String text = dump(root);
		try (PrintWriter out = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
			out.print(text);
		}
		return text;
	}

	/** One line per view shown on screen (not hidden, not clipped away): depth, class, id name, bounds on screen and any text it shows. */
	private static String dump(View root) {
		StringBuilder sb = new StringBuilder();
		dump(root, 0, sb);
		return sb.toString();
	}

	private static void dump(View view, int depth, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE || (depth > 0 && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(view.getId());
			}
		}
		sb.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x')
				.append(view.getHeight()).append(']');
		for (String text : texts(view)) {
			sb.append(" \"").append(text).append('"');
		}
		sb.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1, sb);
			}
		}
	}

	/**
	 * The text a view shows: a TextView's text; for the app's own views that draw their text themselves, the strings
	 * they hold to draw (String, String[] and list fields).
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
			return texts;
		}
		for (Class<?> type = view.getClass(); type.getName().startsWith("com.ixvivio.")
				|| type.getName().startsWith("com.music."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(view);
					if (value instanceof String) {
						texts.add((String) value);
					} else if (value instanceof String[]) {
						texts.addAll(Arrays.asList((String[]) value));
					} else if (value instanceof List) {
						for (Object o : (List<?>) value) {
							if (o instanceof CharSequence) {
								texts.add(o.toString());
							}
						}
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					// Not readable: left out of the dump.
				}
			}
		}
		return texts;
	}
}
