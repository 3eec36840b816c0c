package com.music.app.free.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.ixvivio.bpcommon.adapter.AbstractTrackAdapter;
import com.ixvivio.bpcommon.browse.MultiSelectFragment;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.SlidingTextView;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Steps the library job tests share: a clean process state, running the app (AppDriver plus AsyncTask's pool and
 * the clock for animations and delayed work), taps on list rows and popup items, and what the player holds.
 */
public final class LibrarySteps {

	private LibrarySteps() {
	}

	/** Clears what a previous test in the same process left in the app's statics. */
	public static void reset() throws Exception {
		ServiceRun.resetPlayer();
		MediaUtils.clearSoftCaches();
		MediaUtils.genericCacheRef = null;
		ReflectionHelpers.setStaticField(UiPreferences.class, "prefs", null);
		ReflectionHelpers.setStaticField(SortOrders.class, "preferences", null);
		PlayerSettings.prefs = null;
		ReflectionHelpers.setStaticField(MostPlayedDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(MultiSelectFragment.class, "multiSelectShown", false);
		AbstractTrackAdapter.trackIndex = null;
	}

	/** Runs the app until it is idle, letting half a second pass each round for delayed work. */
	public static void settle(AppDriver driver) throws Exception {
		for (int i = 0; i < 20; i++) {
			driver.settle();
			boolean busy = waitIdle((ThreadPoolExecutor) AppUtils.threadPool);
			busy |= waitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && i > 0) {
				driver.settle();
				return;
			}
		}
	}

	/**
	 * Lets 30 display frames pass: the clock moves on and the window is drawn, as the system does, so scrolls and
	 * slides that advance while drawing (ViewDragHelper, Scroller) run to their end.
	 */
	public static void frames(Activity activity, AppDriver driver) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(new Canvas(bitmap));
		}
		settle(driver);
	}

	/**
	 * Waits for the pool's work; true if there was any. A task a worker has taken but not yet started shows neither
	 * as queued nor as active, so the pool counts as idle only when seen so three times 10 ms apart.
	 */
	private static boolean waitIdle(ThreadPoolExecutor pool) throws InterruptedException {
		boolean busy = false;
		for (int i = 0, idle = 0; i < 1000 && idle < 3; i++) {
			if (pool.getTaskCount() != pool.getCompletedTaskCount()) {
				busy = true;
				idle = 0;
			} else {
				idle++;
			}
			Thread.sleep(10);
		}
		return busy;
	}

	/** The tab titles the main screen shows. */
	public static List<?> titles(ViewPagerActivity main) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.action_bar_main);
		return ((SlidingTextView) bar.getChildAt(0)).getPageList();
	}

	/** The main screen's page at this tab, after moving to it. */
	public static Fragment tab(ViewPagerActivity main, AppDriver driver, int index) throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		pager.setCurrentItem(index, false);
		settle(driver);
		return ((PlayerPagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** Taps the row at this position as the list's touch handling does. */
	public static void tap(AbsListView list, int position, AppDriver driver) throws Exception {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		settle(driver);
	}

	/** Long-presses the row at this position. */
	public static boolean press(AbsListView list, int position, AppDriver driver) throws Exception {
		boolean handled = list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
				list.getItemIdAtPosition(position));
		settle(driver);
		return handled;
	}

	private static View row(AbsListView list, int position) {
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	/** The first text of each row the list's adapter gives. */
	public static List<String> rows(AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The first text a view shows: a TextView's text, or the first string an app view that draws its text holds. */
	public static String text(View view) {
		if (view == null || view.getVisibility() == View.GONE) {
			return null;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text == null || text.length() == 0 ? null : text.toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = text(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
			return null;
		}
		for (Class<?> type = view.getClass(); type.getName().startsWith("com.ixvivio.")
				|| type.getName().startsWith("com.music."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					String text = ReflectionHelpers.getField(view, field.getName());
					if (text != null && !text.isEmpty()) {
						return text;
					}
				}
			}
		}
		return null;
	}

	/** Whether some shown view under root shows this text. */
	public static boolean shows(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView) {
			return text.contentEquals(((TextView) root).getText());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Picks the item with this title in the popup menu the app showed last. */
	public static void pickPopup(PopupMenu popup, String title, AppDriver driver) throws Exception {
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (title.contentEquals(item.getTitle())) {
				ReflectionHelpers.callInstanceMethod(item, "invoke");
				settle(driver);
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	/** Title of the track the player holds now, then those queued after it, in play order. */
	public static List<String> queue(android.content.Context context) {
		PlaybackController player = PlaybackController.getInstance();
		List<String> titles = new ArrayList<>();
		Track current = MediaUtils.getCurrentTrack(context);
		titles.add(current == null ? null : current.title);
		for (int i = player.upcomingQueue.size() - 1; i >= 0; i--) {
			titles.add(MediaUtils.getTrackById(player.upcomingQueue.get(i).getId(), context).title);
		}
		return titles;
	}
}
