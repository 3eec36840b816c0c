// Stands in for de.keyboardsurfer.android.widget.crouton.Crouton (a patched Crouton build): a line of
// text shown across the top of the activity for a while, one message after another.
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class Crouton {
	/** Croutons waiting to show; the first one is on screen. */
	private static final ArrayList<Crouton> queue = new ArrayList<>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable showNext = Crouton::showNext;

	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private TextView view;

	private Crouton(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(activity, text, style);
	}

	public static Crouton makeText(Activity activity, int textResourceId, Style style) {
		return makeText(activity, activity.getString(textResourceId), style);
	}

	public static void showText(Activity activity, CharSequence text, Style style) {
		makeText(activity, text, style).show();
	}

	public static void showText(Activity activity, int textResourceId, Style style) {
		makeText(activity, textResourceId, style).show();
	}

	/** Shows this crouton once those shown before it have gone. */
	public void show() {
		queue.add(this);
		if (queue.size() == 1)
			display();
	}

	/** Removes every crouton from the screen and the queue. */
	public static void cancelAllCroutons() {
		handler.removeCallbacks(showNext);
		for (Crouton crouton : queue)
			crouton.removeView();
		queue.clear();
	}

	private void display() {
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		handler.postDelayed(showNext, style.durationMillis);
	}

	private void removeView() {
		if (view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		view = null;
	}

	/** Takes the crouton on screen away and shows the next one whose activity is still open. */
	private static void showNext() {
		queue.remove(0).removeView();
		while (!queue.isEmpty()) {
			if (!queue.get(0).activity.isFinishing()) {
				queue.get(0).display();
				return;
			}
			queue.remove(0);
		}
	}
}
