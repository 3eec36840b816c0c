package com.ixvivio.bpcommon.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.activity.ReloadableActivity;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide helpers: API-level and build flags, shared executors, logging and crash reporting,
 * toasts, unit conversion, bitmap and background helpers, storage directories and SQL escaping.
 */
public final class AppUtils {

	private static final String TAG = "AppUtils";

	public static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= 11;
	public static final boolean hasHoneycombMr1 = Build.VERSION.SDK_INT >= 12;
	public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
	public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= 16;
	public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= 17;
	public static final boolean hasJellyBeanMr2 = Build.VERSION.SDK_INT >= 18;
	public static final boolean hasKitKat = Build.VERSION.SDK_INT >= 19;
	public static final boolean hasLollipop = Build.VERSION.SDK_INT >= 21;

	/** Views can cast shadows (View.setElevation). */
	public static final boolean supportsElevation = hasLollipop;
	/**
	 * With elevation the action bar paints its own colour, so the window can keep the theme
	 * background; without it the window shows the action bar colour through the bar.
	 */
	public static final boolean useThemedWindowBackground = supportsElevation;
	public static final boolean centeredTabsSupported = hasIceCreamSandwich;

	/** Reduced variant: hides the extra queue options and uses fixed library settings. Off in this app. */
	public static final boolean isEnabled = false;
	/** The paid (EX) edition. This is the free build: Cyan accent and "Dark" theme by default. */
	public static final boolean isExtendedBuild = false;
	/** The two editions post their playback notification under different ids. */
	public static final boolean useAlternateNotificationId = isExtendedBuild;
	/** Plays recorded while the UI is hidden are batched (see MostPlayedDatabase.recordPlay). */
	public static final boolean useWriteQueue = true;

	/** Shared pool for AsyncTasks and short background jobs. */
	public static final Executor threadPool = AsyncTask.THREAD_POOL_EXECUTOR;
	/** Runs network fetches one at a time. */
	public static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
	/** Extra threads for long jobs (folder scans) that must not hold up threadPool. */
	public static final Executor executor = Executors.newCachedThreadPool(new WorkerThreadFactory());

	/** False until the "auto_open_nowplaying" setting has been read; cleared when it changes. */
	public static boolean autoOpenNowPlayingLoaded;
	private static boolean autoOpenNowPlaying;

	/** Last message of logError, handed to the crash log by flushLog. */
	private static String pendingLog;

	private static RenderScript renderScript;

	private static final int BLUR_WIDTH = 120;
	private static final float BLUR_RADIUS = 10f;

	private AppUtils() {}

	// ---- logging and crash reporting ----

	/** Where the caller of the AppUtils method that calls this stands. */
	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		return trace.length > 2 ? trace[2].toString() : "unknown";
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
		Crashlytics.logException(e);
	}

	/** Logs the exception; an OutOfMemoryError also frees the caches. */
	public static void handleException(Throwable e) {
		if (e instanceof OutOfMemoryError)
			onOutOfMemory();
		logException(e);
	}

	/** Reports a failure without detail: where it happened goes to the log and the crash log. */
	public static void reportError() {
		String msg = "Error at " + caller();
		Log.e(TAG, msg);
		Crashlytics.log(msg);
	}

	/** Logs a failure; flushLog hands it to the crash log. */
	public static void logError() {
		pendingLog = "Error at " + caller();
		Log.e(TAG, pendingLog);
	}

	public static void flushLog() {
		String msg = pendingLog;
		pendingLog = null;
		if (msg != null)
			Crashlytics.log(msg);
	}

	/** UI work was requested off the main thread and dropped. */
	public static void reportNotMainThread() {
		String msg = "Not on main thread (" + Thread.currentThread().getName() + ") at " + caller();
		Log.w(TAG, msg);
		Crashlytics.log(msg);
	}

	/** Logs the message in debuggable builds only. */
	public static void debugLog(Context context, String message) {
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			Log.d(TAG, message);
	}

	public static void debugTrace() {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, "Trace at " + caller());
	}

	public static void debugError() {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, "Error ignored at " + caller());
	}

	public static void placeholderE() {
		if (Log.isLoggable(TAG, Log.VERBOSE))
			Log.v(TAG, "Reached " + caller());
	}

	/** Marks the edition in the crash log. */
	public static void initExtendedBuild() {
		Crashlytics.log("Extended build");
	}

	// ---- threads and connectivity ----

	public static boolean isOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// ---- toasts and dialogs ----

	/** Shows the toast, from the main thread if called from another one. */
	private static void toast(final Context context, final CharSequence text, final int duration) {
		if (isOnMainThread()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void showToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToastResource(Context context, int resId) {
		toast(context, context.getText(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToastResource(Context context, int resId) {
		toast(context, context.getText(resId), Toast.LENGTH_LONG);
	}

	/** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
	public static void showToastWithDuration(Context context, String text, int duration) {
		toast(context, text, duration);
	}

	/** An image could not be loaded for lack of memory: tells the user and frees the caches. */
	public static void showImageLoadError(Context context) {
		toast(context, "Error loading images, not enough memory", Toast.LENGTH_SHORT);
		clearCachesAndGc();
	}

	/**
	 * Warns once that crossfading is on. Shown only while crossfading is enabled and until the
	 * dialog has been answered ("crossfading_warning", set by CrossfadeWarningListener).
	 */
	public static void showCrossfadeWarning(Activity activity) {
		if (!PlayerSettings.isCrossfadingEnabled(activity)
				|| PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("crossfading_warning", false))
			return;
		new AlertDialog.Builder(activity)
				.setTitle("Crossfading")
				.setMessage("Crossfading plays the end of a track over the start of the next one. "
						+ "On some devices this can cause short stutters; turn it off in the queue or the settings if it does.")
				.setPositiveButton(android.R.string.ok, new CrossfadeWarningListener(activity))
				.setCancelable(false)
				.show();
	}

	/** Opens a web search for the text, e.g. lyrics or cover images. */
	public static void openWebSearch(Activity activity, String query) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(activity, "No internet browser found.");
		}
	}

	// ---- playback events and settings ----

	/** The "auto_open_nowplaying" setting, read once until autoOpenNowPlayingLoaded is cleared. */
	public static boolean isAutoOpenNowPlaying(Context context) {
		if (!autoOpenNowPlayingLoaded) {
			autoOpenNowPlaying = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("auto_open_nowplaying", false);
			autoOpenNowPlayingLoaded = true;
		}
		return autoOpenNowPlaying;
	}

	/** Playback was started from a list: the screen reacts (opens now playing) if auto-open is on. */
	public static void notifyMusicPlayed(Activity activity) {
		if (activity instanceof ReloadableActivity && isAutoOpenNowPlaying(activity))
			((ReloadableActivity) activity).onMusicPlayed();
	}

	/** Shows the app in English when "force_english" is set. Call before views are inflated. */
	public static void applyForceEnglish(Activity activity) {
		if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("force_english", false))
			return;
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		config.locale = Locale.ENGLISH;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void setKeepScreenOn(Activity activity, boolean keepOn) {
		if (keepOn)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void onMediaEvent() {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, "Media broadcast at " + caller());
	}

	/** New media may have brought new covers: the image caches and bad-album marks are dropped. */
	public static void onMediaScanFinished() {
		clearCaches();
	}

	// ---- memory and caches ----

	/** Empties the image memory caches (album art, artist and genre images, default images). */
	public static void clearCaches() {
		if (AlbumArt.artworkCache != null)
			AlbumArt.artworkCache.evictAll();
		if (AlbumArt.drawableCache != null)
			AlbumArt.drawableCache.evictAll();
		AlbumArt.badAlbumIds.clear();
		if (ImageLoader.memoryCache != null)
			ImageLoader.memoryCache.evictAll();
		if (GenreImageLoader.cache != null)
			GenreImageLoader.cache.evictAll();
		DefaultImages.clearCache();
	}

	public static void clearCachesAndGc() {
		clearCaches();
		System.gc();
	}

	public static void onOutOfMemory() {
		Log.w(TAG, "Out of memory at " + caller());
		clearCachesAndGc();
	}

	public static void onCachedFileKept() {
		if (Log.isLoggable(TAG, Log.VERBOSE))
			Log.v(TAG, "Cached file kept");
	}

	// ---- storage ----

	/** parent/name, created with a .nomedia file; null if it cannot be made. */
	private static File mediaHiddenDir(File parent, String name) {
		if (parent == null)
			return null;
		File dir = new File(parent, name);
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		File noMedia = new File(dir, ".nomedia");
		try {
			if (!noMedia.exists())
				noMedia.createNewFile();
		} catch (IOException e) {
			logException(e);
		}
		return dir;
	}

	/** Downloaded thumbnails, in the app's external cache. Null without external storage. */
	public static File getThumbnailsDirectory(Context context) {
		return mediaHiddenDir(context.getExternalCacheDir(), "thumbnails");
	}

	/** Artist images on external storage, next to "albumthumbs". Null if not mounted. */
	public static File getArtistsDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return mediaHiddenDir(Environment.getExternalStorageDirectory(), "artistthumbs");
	}

	/** Copies everything from in to out; neither stream is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/** "512 B", "1.5 KB", "3.2 MB": binary units, one decimal above bytes. */
	public static String formatByteCount(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
	}

	// ---- strings and collections ----

	/** Doubles single quotes, for text placed inside '...' in SQL. */
	public static String sqlEscape(String text) {
		return text.replace("'", "''");
	}

	public static String sqlEscapeTrimmed(String text) {
		return sqlEscape(text.trim());
	}

	public static boolean isNullOrEmpty(List list) {
		return list == null || list.isEmpty();
	}

	public static boolean arrayContains(String[] array, String value) {
		if (array == null)
			return false;
		for (String s : array) {
			if (s == null ? value == null : s.equals(value))
				return true;
		}
		return false;
	}

	// ---- display ----

	public static int dpToPixels(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float dpToPixelsFloat(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static boolean isPortrait(Resources resources) {
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** Plays the list enter animation on the view. */
	public static void animateViewIn(View view, Context context) {
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fragment_start));
	}

	// ---- bitmaps and backgrounds ----

	/** Dims blurred art so text stays readable: dark tint on dark themes, light on light ones. */
	public static ColorFilter getAdaptiveColorFilter(Context context) {
		int tint = ViewThemeUtils.isLightTheme(context) ? 0x66FFFFFF : 0x80000000;
		return new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
	}

	/** A new bitmap with the drawable drawn at its intrinsic size (1x1 for plain colours). */
	public static Bitmap copyDrawableToBitmap(Drawable drawable) {
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The drawable's own bitmap where it has one, else a drawn copy. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapWrapperDrawable)
			return ((BitmapWrapperDrawable) drawable).bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		return copyDrawableToBitmap(drawable);
	}

	/**
	 * Blurs the art at a small size for use as a stretched background. With darken the adaptive
	 * colour filter is drawn into the result (for surfaces that cannot filter, e.g. notifications).
	 */
	public static BitmapDrawable createBlurredBackground(BitmapWrapperDrawable art, Context context, boolean darken) {
		Bitmap source = art.bitmap;
		int h = Math.max(1, Math.round(source.getHeight() * (BLUR_WIDTH / (float) source.getWidth())));
		Bitmap small = Bitmap.createScaledBitmap(source, BLUR_WIDTH, h, true);
		Bitmap blurred = hasJellyBeanMr1 ? blurWithRenderScript(context, small) : null;
		if (blurred == null) {
			// Without RenderScript: down to a few pixels and back up with filtering.
			Bitmap tiny = Bitmap.createScaledBitmap(small, Math.max(1, BLUR_WIDTH / 12), Math.max(1, h / 12), true);
			blurred = Bitmap.createScaledBitmap(tiny, BLUR_WIDTH, h, true);
		}
		if (darken) {
			Bitmap dark = blurred.copy(Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint();
			paint.setColorFilter(getAdaptiveColorFilter(context));
			new Canvas(dark).drawBitmap(blurred, 0, 0, paint);
			blurred = dark;
		}
		return new BitmapDrawable(context.getResources(), blurred);
	}

	/** Gaussian blur on the shared RenderScript context; null where RenderScript cannot run. */
	@TargetApi(17)
	private static synchronized Bitmap blurWithRenderScript(Context context, Bitmap bitmap) {
		try {
			if (renderScript == null)
				renderScript = RenderScript.create(context.getApplicationContext());
			Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Allocation in = Allocation.createFromBitmap(renderScript, bitmap.copy(Bitmap.Config.ARGB_8888, false));
			Allocation result = Allocation.createFromBitmap(renderScript, out);
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			blur.setRadius(BLUR_RADIUS);
			blur.setInput(in);
			blur.forEach(result);
			result.copyTo(out);
			in.destroy();
			result.destroy();
			blur.destroy();
			return out;
		} catch (Throwable e) {
			// RenderScript is missing on some devices and test hosts.
			Log.w(TAG, "RenderScript blur unavailable: " + e);
			return null;
		}
	}

	/** Frees the RenderScript context of the blur; the next blur creates it again. */
	public static synchronized void releaseRenderScript() {
		if (renderScript != null) {
			renderScript.destroy();
			renderScript = null;
		}
	}

	/** The horizontal band of the middle third of the bitmap (for wide, short notifications). */
	public static Bitmap cropMiddleThird(Bitmap bitmap) {
		int third = Math.max(1, bitmap.getHeight() / 3);
		return Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - third) / 2, bitmap.getWidth(), third);
	}

	/** The art scaled to the launcher icon size. */
	public static Bitmap createShortcutIcon(BitmapWrapperDrawable art) {
		int size = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
		return Bitmap.createScaledBitmap(art.bitmap, size, size, true);
	}

	/** Cross-fades from the current background to the new one. */
	private static Drawable crossfade(Drawable current, Drawable next, Resources res) {
		if (current instanceof TransitionDrawable)
			current = ((TransitionDrawable) current).getDrawable(1);
		if (current == null)
			return next;
		TransitionDrawable transition = new TransitionDrawable(new Drawable[] { current, next });
		transition.setCrossFadeEnabled(true);
		transition.startTransition(res.getInteger(android.R.integer.config_mediumAnimTime));
		return transition;
	}

	public static void crossfadeWindowBackground(Window window, Drawable background) {
		View decor = window.getDecorView();
		window.setBackgroundDrawable(crossfade(decor.getBackground(), background, decor.getResources()));
	}

	public static void crossfadeViewBackground(View view, Drawable background) {
		view.setBackgroundDrawable(crossfade(view.getBackground(), background, view.getResources()));
	}
}
