/*
 * Runs as a started Android service that handles the side effects of playback around the shared
 * PlaybackController singleton. These are the foreground now-playing notification, lock screen and
 * remote-control registration, audio effects, crossfade and fade-out timers, track broadcasts to
 * other apps, and the play queue saved in shared preferences as a ';'-separated id string.
 * onCreate looks up system services, registers receivers for media scans, storage mounts, call
 * state and the notification button actions, and builds the PendingIntents those buttons and the
 * idle timeout use; onDestroy unregisters them and releases the controller's audio focus and
 * effects. Subclasses implement onStart, which onStartCommand calls for every start that is not a
 * timeout, and setNotificationContentIntent. Preference changes arrive through
 * onSharedPreferenceChanged, which refreshes cached flags and rebuilds the notification when its
 * look changes.
 */
package com.ixvivio.bpcommon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.activity.RecentTasksDummyActivity;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.aosp.MediaButtonHelper;
import com.ixvivio.bpcommon.util.aosp.RemoteControlWrapper;
import com.ixvivio.bpcommon.util.listeners.CursorObserver;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base service for media playback. Manages the status bar notification, remote controls,
 * sound effects and the saved queue.
 */
public abstract class PlaybackService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, PlayerStateListener {
	
	/** ID number for the "Now playing" status bar notification */
	protected static final int notificationId = AppUtils.useAlternateNotificationId ? 590145 : 590144;
	
	/** Synchronization lock for the CountDownTimer */
	protected static final Object timerLock = new Object();
	
	/** Synchronization lock for notifications */
	protected static final @NonNull Object notificationLock = new Object();
	/** Synchronization lock for alarm scheduling */
	protected static final @NonNull Object alarmLock = new Object();
	
	/** true if the application is in in foreground and visible */
	public static boolean appInForeground = false, wasInForeground = false;
	
	/** Synchronization lock for the queue */
	protected static final @NonNull Object queueLock = new Object();
	
	/**
	 * Handler bound to the looper of the thread that constructs the service, which for an Android
	 * service is the main thread.
	 */
	Handler handler = new Handler();
	
	final StopIfIdleRunnable stopIfIdleRunnable = new StopIfIdleRunnable(this);
	
	/** NotificationManager used to deliver notifications */
    protected NotificationManager notificationManager;
    
    /** AlarmManager for scheduling the alarm */
    protected AlarmManager alarmManager;
    
    protected boolean hasAudioFocus = false;
    
    /** Copy of last scrobbled track */
	public Track lastScrobbledTrack;
    protected boolean scrobbleEnabled = false;
    
    /** True if extreme cover qualities is enabled */
    public boolean extremeCoverQuality = false;
    
    /** True if the track broadcasting is enabled */
	public boolean broadcastNowPlaying = false;
	
	/** True if to track music, editable by user in app settings*/
	public boolean trackMusic= false;
	
	/** True if auto hide notifications is enabled */
	public boolean autoHideNotification = false;
	
	/** True is SLS scrobbling is enabled */
	public boolean scrobbleSls = false;
	
	/** True if lock screen artwork is enabled */
	public boolean lockscreenAlbumArt = true;
	
	/** True if lock screen artist image is enabled */
	protected boolean lockscreenArtistImage = false;
	
	/** True if storage music is enabled */
	protected boolean listenStorage = true;
	
	/** True if track # is shown in notification ticker */
	protected boolean showTrackPosition = false;
	
	/** True if the notification is hidden when minimized */
	protected boolean removeMinimized = false;
	
	/** True if notification tiker should be shown */
	protected boolean showTicker = false;
	
	/** True if sound effects are handled by an external effects panel */
	protected boolean effectsSupported = false;
	
	/** True if the previous button is shown in the notification */
	protected boolean showPreviousButton = true;
	
	/** True if the service is set to not stop when closed */
	protected boolean persistentService = false;
	
	/** The mode for text "next song" in notification. Valid: 1,2,3 */
	protected int nextSongMode = 1;
    
	/** The current play queue */
	public List queue = null;
	
    /** Receiver for Media Mounted and Unmounted broadcasts */
    protected BroadcastReceiver mediaMountReceiver;
    
	/** Handles inbound calls */
	protected final PhoneStateListener phoneStateListener = new CallStateListener(this);
	
	/** ms left for crossfading */
	protected int crossfadeThresholdMs = 6000;
    
	/** Timer that starts the fade out before crossfading to next song */
	protected CountDownTimer crossfadeTimer;
	/** Timer to fade out the volume at the end of playback */
	protected CountDownTimer fadeOutTimer;
	
	/** True if crossfading is enabled */
	public boolean crossfading = false;
	
	/** Notification text color mode */
	private int textColorMode = 1;
	/** Notification background mode */
	private int backgroundMode = 1;
    
	/** Our RemoteControlClient, used to integrate with lock screen controls and remote controls*/
	public RemoteControlWrapper remoteControl;
	/** ComponentName for our MediaButtonReceiver */
	public ComponentName mediaButtonComponent;
	/** Flag that is true when our service is running */
	public boolean isRunning = false;
	/** True if the notification has already been shown */
	public boolean notificationShown = false;
	
	/** Notification */
    public NotificationCompat.Builder notificationBuilder;
    /** Holds the artwork currently shown in the notification */
    protected RecyclableBitmapDrawable albumArtDrawable;
    
    /** Our single pending intent for the timeout */
    protected PendingIntent timeoutIntent;
    /** Is true if the timeout alarm is scheduled*/
    public boolean timeoutScheduled;
	
	/** Broadcasters for different states*/
	public Intent intentOne, intentTwo, intentThree;
	
	/** Stored bitmaps so we don't have to repeat the expensive drawing operation every time notification is updated */
	@Nullable protected Bitmap playIcon = null, pauseIcon = null, nextIcon = null, prevIcon = null;
	
	/** Remember last art id when updating notification */
	protected int lastArtId = -1;
	public int defaultVolume = 0;
	
	/** Header "next" song prefix */
	protected String nextSongPrefix;
	
	/**
	 * Background artwork load; onDestroy cancels it without interrupting a running task.
	 */
	@Nullable
	public AsyncTask artLoadTask;
	
	/**
	 * Background cover load; onDestroy cancels it without interrupting and then clears this field
	 * to null.
	 */
	@Nullable
	public AsyncTask coverLoadTask;

	/**
	 * Looked up in onCreate and handed to the controller on every non-timeout start;
	 * setupRemoteControls looks it up again if it is still null.
	 */
	public AudioManager audioManager;
    
    /** Notification PendingIntents for play, pause, next, prev, stop*/
	protected PendingIntent playPendingIntent, prevPendingIntent, nextPendingIntent,stopPendingIntent;
	
	/**
	 * Written by setupSoundEffects; it is set to true whenever the controller has no audio session
	 * yet, that is, when the session id is 0.
	 */
	public boolean effectsActive;
	
	/** Default album art used for the notification */
	@Nullable
	public BitmapWrapperDrawable defaultArt;
	/** Small default album art used for the notification */
	@Nullable
	protected BitmapWrapperDrawable smallDefaultArt;
	
	/**
	 * Cached "recent_task_pause" value. When true, onTaskRemoved does nothing and
	 * showRichNotification reapplies its button icons and colors on every update, not just the
	 * first.
	 */
	private boolean recentTaskPause;
	
	protected boolean headsetUnplugged;
	
	/**
	 * Filter for the platform's becoming-noisy broadcast, paired with headsetReceiver. onDestroy
	 * unregisters that receiver inside a try, so a receiver that was never registered does not
	 * stop teardown.
	 */
	@NonNull
	public final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	@NonNull
	public final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
	/**
	 * Receives the four notification button actions that onCreate registers it for; onDestroy
	 * unregisters it.
	 */
	protected BroadcastReceiver actionReceiver;
	/**
	 * Play history store. On destroy it is flushed, rows whose weekNr differs from the current
	 * week are deleted, and it is closed.
	 */
	public MostPlayedDatabase historyDb;

    /**
     * Registered once in onCreate for media-scanner-finished broadcasts and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mediaScanReceiver;
	
	/** Observer to listen for changes in media store */
	private CursorObserver mediaCursorObserver;
	
	protected boolean pendingStart = false;
	
	/**
	 * Caches whether the stock equalizer is available. setupSoundEffects branches on this flag to
	 * choose between an external effects panel and the in-app effects.
	 */
	private void refreshEffectsSupport() {
		effectsSupported = EffectsHelper.isStockEqualizer(this);
	}

	
	@SuppressWarnings("deprecation")
	private void loadBackgroundPref(){
		// The preference is stored as a string and parsed here, so a non-numeric stored value
		// throws NumberFormatException to the caller. The shown code uses 2 for a white
		// background, 3 for black, 4 for a faded color taken from the artwork and 5 for a blurred
		// artwork background in the compact layout.
		backgroundMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("notification_background", "1"));
	}
	@SuppressWarnings("deprecation")
	private void loadTextColorPref(){
		// Mode 1 keeps the layout's own text colors, mode 2 forces black text, and any other value
		// forces white (see getTextColor). Parsing has the same NumberFormatException risk as the
		// background mode.
		textColorMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("notification_text_color", "1"));
	}
	
	@SuppressWarnings("deprecation")
	private void loadPreviousTrackPref(){
		// Defaults to true, so the previous button is shown in the small notification unless the
		// user turns it off.
		showPreviousButton = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"notification_previous_track", true);
	}

	@Override
	public void onCreate() {
		// Look up framework services
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The audio manager is looked up here rather than lazily because onStartCommand hands it
		// to the controller on every start.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Clear old notification if it didn't vanish
		notificationManager.cancel(notificationId);
		// Marks the controller as backed by a live service; onDestroy resets this flag to false.
		PlaybackController.getInstance().mediaReady = true;
		
		super.onCreate();
		
	    // One builder is shared by all three notification styles. Public visibility lets the lock
	    // screen show the full track content.
	    notificationBuilder = new NotificationCompat.Builder(this)
	                .setSmallIcon(R.drawable.ic_notification)
	                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	    
		 nextSongPrefix = " " + getString(R.string.Next) +": "; // Using " Next:" as prefix for header next
	    
		// Decides whether the idle timeout may stop the service and whether removing the task
		// keeps the app alive through the dummy activity.
		persistentService = UiPreferences.isPersistentServiceEnabled(this);
		
	    loadRecentTaskPref();
		
			// Register to detect when a media scan has finished
			if(mediaScanReceiver == null) {
		        // The null check makes registration happen only once per service instance.
		        mediaScanReceiver = new MediaScanReceiver(this);
				IntentFilter mediaScanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				// Media scanner broadcasts carry a file: URI as data, so the filter must declare
				// that scheme or the broadcast would not match.
				mediaScanFilter.addDataScheme("file");
				mediaScanFilter.addDataScheme("file/*");
				registerReceiver(mediaScanReceiver, mediaScanFilter);
			}

        // Keeps a cursor over every column of the external audio table open for the service's
        // lifetime. The observer calls LibraryRefreshCallback when the media store changes;
        // onDestroy unregisters the content observer and closes the cursor.
        if(mediaCursorObserver == null) {
        	ContentResolver cr = getContentResolver();
    		Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    		LibraryRefreshCallback refreshCallback = new LibraryRefreshCallback(this);
    		Cursor c = cr.query(audioUri, new String[]{ "*" }, null, null, null);
    		mediaCursorObserver = new CursorObserver(c, refreshCallback);
        }
		// The mount/eject receiver is registered only while this preference is on, and
		// onSharedPreferenceChanged adds or removes it later.
		listenStorage = UiPreferences.isListenStorage(this);
		if(listenStorage)
			registerStorageReceiver();
		refreshEffectsSupport();

		loadPreviousTrackPref();
		loadTextColorPref();
		loadBackgroundPref();

		// Any failure while subscribing to call state, including missing telephony, is only
		// logged, so the service still starts on devices without a phone.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null){
				// onDestroy passes this same listener with LISTEN_NONE to stop the callbacks.
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Throwable e){
			AppUtils.logException(e);
		}
		
		// Construct intents for our service notification buttons
		nextPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.music.app.free.player.action_next", null), PendingIntent.FLAG_UPDATE_CURRENT);
		// All four button PendingIntents use request code 0 but carry different actions, so they
		// stay distinct. FLAG_UPDATE_CURRENT refreshes an existing match instead of creating a
		// duplicate. The play button sends the pause action.
		playPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.music.app.free.player.action_pause", null), PendingIntent.FLAG_UPDATE_CURRENT);
		prevPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.music.app.free.player.action_prev", null), PendingIntent.FLAG_UPDATE_CURRENT);
		stopPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.music.app.free.player.action_stop", null), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The subclass must give the builder its content intent before any notification is built
		// from it.
		setNotificationContentIntent();

		// Targets the concrete subclass through getClass(), so the alarm delivers this action to
		// onStartCommand of the running service type.
		Intent timeoutBroadcastIntent= new Intent(this, getClass());
		timeoutBroadcastIntent.setAction("com.music.app.free.player.Timeout");
		// This PendingIntent is built once and reused, so scheduleTimeoutAlarm replaces the same
		// alarm and cancelTimeoutAlarm can cancel it.
		timeoutIntent = PendingIntent.getService(this, 0,
				timeoutBroadcastIntent, 0);
		
		// Lists exactly the four actions the button PendingIntents above broadcast.
		IntentFilter controlReceiverFilter = new IntentFilter();
		controlReceiverFilter.addAction("com.music.app.free.player.action_pause");
		controlReceiverFilter.addAction("com.music.app.free.player.action_prev");
		controlReceiverFilter.addAction("com.music.app.free.player.action_next");
		controlReceiverFilter.addAction("com.music.app.free.player.action_stop");
		
		actionReceiver = new MediaControlReceiver(this);
		registerReceiver(actionReceiver, controlReceiverFilter);
	}
	
	/**
	 * Gets called every time the activity calls startService().
	 * Also handles timeout signal from the alarmManager.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The timeout alarm from scheduleTimeoutAlarm arrives as a service start with this action.
		// Every other start, including one with a null intent, goes to the subclass.
		if(intent != null && intent.getAction() != null && intent.getAction().equals("com.music.app.free.player.Timeout")) {
			// The alarm has fired, so no alarm is pending any more.
			timeoutScheduled = false;
			// Stop service if no song is playing and user has no preference for persistent service
			if (!persistentService && !PlaybackController.getInstance().playing && !appInForeground) {
				// Shutdown takes two idle timeouts. If the service goes idle at minute 0 with the
				// notification shown, the first alarm at minute 5 removes the notification and
				// reschedules. The second alarm at minute 10 finds no notification and stops the
				// service, provided it is still not playing, not persistent and not in the
				// foreground.
				if(notificationShown){
					removeNotification();
					scheduleTimeoutAlarm();
				} else {
					try {
		            	removeNotification();
		                System.gc();
						// Stopping leads to onDestroy, which unregisters receivers and releases
						// audio focus.
						stopSelf();
		            } catch (Exception e) {
		            	Crashlytics.logException(e);
					}
				}
			}
		} else {
			// Defaults to 1 when the intent or its extras are missing.
			int remoteAction = 1;
		    if(intent != null && intent.getExtras() != null){
		    	remoteAction = intent.getExtras().getInt("remote_action", 1);
		    }
			// Need to refresh the notification manager if this is the first time starting the service
		    if(notificationManager == null) {
		    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    }
		    // The controller gets the wake lock mode and audio manager before the subclass handles
		    // the start, so onStart can rely on both.
		    PlaybackController.getInstance().setWakeLockMode(this);
		    PlaybackController.getInstance().setAudioManager(audioManager);
		    onStart(remoteAction);
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed unless
		// start requests are still pending.
		return START_NOT_STICKY; 
	}

	/**
	 * Receives the "remote_action" extra of each non-timeout start, or 1 when none was given.
	 */
	public abstract void onStart(int remoteAction);


	/** True if the notification should use the stock button icons. */
	private boolean useBlackButtons() {
		// The default follows AppUtils.hasLollipop, so the stock light icons are used unless the
		// user changes this.
		@SuppressWarnings("deprecation")
		boolean blackTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_blackbutton2", AppUtils.hasLollipop);
		return blackTheme;
	}

	/**
	 * Removes the status bar notification and releases the notification artwork.
	 */
	public final void removeNotification() {
		// The lock serializes this with the notification updates in the show methods, which also
		// read and write notificationShown.
		synchronized (notificationLock) {
			notificationShown = false;
			// Leaves foreground state and removes its notification; the explicit cancel below also
			// clears one that was posted with notify.
			stopForeground(true);
			
			// Resetting lastArtId forces the next show call to reload artwork and reapply
			// background colors.
			lastArtId = -1;
	
			if(notificationManager == null)
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
	
			// Releases the pin taken in showRichNotification on the artwork that was shown.
			if (albumArtDrawable != null) {
				albumArtDrawable.unpin();
				albumArtDrawable = null;
			}
		}
	}
	
    /** Schedules the fade out and crossfade timers depending on the remaining time of the track. */
    public final void scheduleCrossfade() {
		// Under 600 ms remaining, nothing is scheduled. From 600 to 2299 ms the fade out starts at
		// once. From 2300 ms on, a FadeOutTimer gets the full remaining time. For example, 1500 ms
		// left leads to scheduleFadeOut, which (with the default 6000 ms threshold) crossfades
		// over 1400 ms.
		synchronized(timerLock) {
			// Clearing both timers first keeps at most one of each alive. The nested cancel calls
			// take timerLock again, which Java monitors allow.
			cancelCrossfade();
			cancelFadeOut();
			int time = PlaybackController.getInstance().getRemainingTime();
			if(time >= 600){
				if (time < 2300) {
					// Less than 2.3 seconds left, start the fade out right away
					scheduleFadeOut();
				} else {
					crossfadeTimer = new FadeOutTimer(this, time);
					crossfadeTimer.start();
				}
		    }
		}
	}
    
	@Override
	public void onDestroy() {
		
		// Clear bitmaps
		clearArtBitmaps();
		
		if(mediaScanReceiver != null) {
			unregisterReceiver(mediaScanReceiver);
		}
		
		// Detaches the observer before closing its cursor, then marks it inactive.
		if(mediaCursorObserver != null) {
			CursorObserver observer = mediaCursorObserver;
			observer.cursor.unregisterContentObserver(observer.contentObserver);
			observer.cursor.close();
			observer.active = false;
		}
		
		// Kill any artwork loading tasks if they are still running:
		if(artLoadTask != null) {
			artLoadTask.cancel(false);
		}
		
		if(coverLoadTask != null) {
			coverLoadTask.cancel(false);
			coverLoadTask = null;
		}
		PlaybackController controller = PlaybackController.getInstance();
		// If scrobbling is on and a track was reported, sends the same state 3 that is sent when
		// scrobbling is switched off.
		if(scrobbleSls && lastScrobbledTrack != null) {
			notifyScrobbler(lastScrobbledTrack, 3);
		}
		
		// The timeout alarm starts this service class, so it is cancelled here to keep a pending
		// alarm from starting the service again.
		cancelTimeoutAlarm();

		// Unregister listener and receiver(s)
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// Clears the foreground notification and unpins its artwork before the controller's
		// effects and audio focus are released.
		removeNotification();
		EffectsHelper.closeEqualizerSession(this);
		controller.mediaReady = false;
		controller.removeListener(this);
		controller.releaseEffects();
		// Taken under the controller's playback lock so focus state is not changed while playback
		// code holds that lock.
		synchronized (PlaybackController.playbackLock) {
			if(controller.audioManager != null){
				controller.audioManager.abandonAudioFocus(controller); 
			}
		
			controller.hasAudioFocus = false;
			controller.audioManager = null;
		}
		isRunning = false;
		stopForeground(true);
		
		if(historyDb != null){
			// Any failure while pruning history is swallowed so the rest of the teardown still
			// runs.
			try{
				historyDb.flushPending();
				final int currentWeek = historyDb.currentWeek;
				historyDb.getWritableDatabase().delete("tracks", "weekNr != ?",
						new String[] { String.valueOf(currentWeek) });
				historyDb.close();
			} catch (Exception e){ /* ignored */}
		}
		
		// On versions before Lollipop the state broadcasts are sent once more as the service dies.
		if(!AppUtils.hasLollipop)
			sendStateBroadcasts();
		unregisterStorageReceiver();
		// Each unregister sits in its own try, so one receiver that was never registered does not
		// skip the others.
		try{
			unregisterReceiver(headsetReceiver);
		} catch (Exception e) { /* ignored */ }
		try{
			unregisterReceiver(actionReceiver);
		} catch (Exception e) { /* ignored */ }
		try{
			if(audioManager != null){
				audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
			}
			// Drops the remote control client after unregistering it, so a later
			// setupRemoteControls builds a new one.
			MediaButtonHelper.unregisterRemoteControlClient(audioManager, remoteControl);
			remoteControl = null;
		} catch (Exception e) { /* ignored */ }
		
		// Unregister call state listener
		try{
			// Stops call state callbacks with the same listener instance that was registered in
			// onCreate.
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null){
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e){ /* ignored */ }
		
		super.onDestroy();
	}
	
    /** Stops the crossfade timer if it is scheduled */
	public final void cancelCrossfade() {
		// Holding timerLock keeps the timer from being replaced by scheduleCrossfade or
		// scheduleFadeOut during cancellation.
		synchronized(timerLock) {
			if(crossfadeTimer != null) {
				crossfadeTimer.cancel();
				crossfadeTimer = null;
			}
		}
	}
	
	/** Clears the cached notification button bitmaps */
	private void clearArtBitmaps() {
		// Dropping the cached icons makes loadIcons draw them again in the current button style.
		pauseIcon = null;
		playIcon = null;
		nextIcon = null;
		prevIcon = null;
	}
	
	/** Returns true if user has set to pause music on phonecall */
	public static boolean isPhoneCallPauseEnabled(Context context){
		// A null context reads as disabled.
		if (context == null) return false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Compares the stored choice with this exact literal, which is also the default, so a
		// missing preference counts as enabled and any other stored value as disabled.
		boolean onPause = sp.getString("phonecall_behavior", "Pause music, resume after call ends.").equals(
				"Pause music, resume after call ends.");
		
		return onPause;
	}

	/** Load icons for the notification (pause, play, next, prev) */
	@SuppressWarnings("deprecation")
	private void loadIcons(){
		// Each icon is built only while its cache field is null. The black style uses stock
		// drawables and the other style takes the theme's drawables; a null drawable falls back to
		// the default album art bitmap through getArtBitmap.
		boolean blackStyle = useBlackButtons();
		if(pauseIcon == null) {
			if(blackStyle) {
				pauseIcon = getArtBitmap(getResources().getDrawable(R.drawable.btn_stock_light_paused));
			} else 
				pauseIcon = getArtBitmap(MaterialTheme.getInstance().getPauseDrawable(this));
		} 
		if(playIcon == null) {
			if(blackStyle) {
				playIcon = getArtBitmap(getResources().getDrawable(R.drawable.btn_stock_light_play));
			} else 
				playIcon = getArtBitmap(MaterialTheme.getInstance().getPlayDrawable(this));
		} 
		if(nextIcon == null) {
			if(blackStyle) {
				nextIcon = getArtBitmap(getResources().getDrawable(R.drawable.btn_stock_light_next));
			} else 
				nextIcon = getArtBitmap(MaterialTheme.getInstance().getNextIcon(this));
		} 
		if(prevIcon == null) {
			if(blackStyle) {
				prevIcon = getArtBitmap(getResources().getDrawable(R.drawable.btn_stock_light_prev));
			} else
				prevIcon = getArtBitmap(MaterialTheme.getInstance().getPreviousIcon(this));
		} 
	}

	/** Converts any type of drawable to a bitmap copy. Returns null if that is not possible. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns null when the drawable is null or has a zero or negative intrinsic size, even if
		// it wraps a bitmap.
		Bitmap bitmap;
		try {
	        if (drawable != null && drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
		        // Bitmap-backed drawables are copied, not shared, and the copy is immutable; a
		        // null inner bitmap falls through to drawing.
		        if (drawable instanceof BitmapDrawable) {
		            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		            if(bitmapDrawable.getBitmap() != null)
		            return bitmapDrawable.getBitmap().copy(bitmapDrawable.getBitmap().getConfig(), false);
		        }
		        if(drawable instanceof BitmapWrapperDrawable){
		        	final BitmapWrapperDrawable wrapperDrawable = (BitmapWrapperDrawable) drawable;
		    		if(wrapperDrawable.bitmap != null)
		    			return wrapperDrawable.bitmap.copy(wrapperDrawable.bitmap.getConfig(), false);
		        }
		        if(drawable instanceof RecyclableBitmapDrawable){
		        	final RecyclableBitmapDrawable recycledDrawable = (RecyclableBitmapDrawable) drawable;
		    		if(recycledDrawable.bitmap != null)
		    			return recycledDrawable.bitmap.copy(recycledDrawable.bitmap.getConfig(), false);
		        }
		        
		        // Any other drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap; a
		        // failure while drawing yields null.
		        int width = drawable.getIntrinsicWidth();
		        width = width >  0 ? width : 1;
		        int height = drawable.getIntrinsicHeight();
		        height = height > 0 ? height : 1;

		        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		        Canvas c = new Canvas(bitmap);
		        try {
			        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			        drawable.draw(c);
		        } catch (Exception e) {
		        	bitmap = null;
		        }
	        } else {
	        	bitmap = null;
	        }
		} catch (OutOfMemoryError e) {
			AppUtils.onOutOfMemory();
			bitmap = null;
		}
		return bitmap;
    }
	
	public final void setAudioFocusLevel() {
		// Falls back to policy 3 when the player preferences cannot be initialised. Otherwise it
		// parses the stored string, which also defaults to "3".
		PlaybackController.getInstance().audioFocusPolicy = !PlayerSettings.initPrefs(this) ? 3
				: Integer.parseInt(PlayerSettings.prefs.getString("audio_focus_level", "3"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each branch re-reads only the setting that changed.
		if(key.equals("listen_storage")) {
			listenStorage = UiPreferences.isListenStorage(this);
			if(listenStorage)
				registerStorageReceiver();
			else
				unregisterStorageReceiver();
		} else if(key.equals("lockscreen_albumart")){
			lockscreenAlbumArt = UiPreferences.isLockscreenAlbumArt(this);
		} else if(key.equals("scrobble_sls")) {
			// When scrobbling goes from on to off, the current track is reported with state 3.
			// When it is turned on, the track is reported with state 0 while playing or 2 while
			// paused, and is remembered as lastScrobbledTrack. Nothing is sent when there is no
			// current track.
			final Track currentTrack = MediaUtils.getCurrentTrack(this);
			final boolean oldValue = scrobbleSls;
			scrobbleSls = UiPreferences.isScrobbleSls(this);
			
			if(currentTrack != null) {
				if(!scrobbleSls && oldValue == true) {
					notifyScrobbler(currentTrack, 3);
				} else if(scrobbleSls){
					if(PlaybackController.getInstance().playing)
						notifyScrobbler(currentTrack, 0);
					else
						notifyScrobbler(currentTrack, 2);
					lastScrobbledTrack = currentTrack;
				}
			}
		} else if(key.equals("analog_start")) {
			PlugService.syncService(this);
		} else if(key.equals("extreme_cover_quality")){
			extremeCoverQuality = UiPreferences.isExtremeCoverQuality(this);
		}   else if(key.equals("track_music")){
			trackMusic = UiPreferences.isTrackMusic(this);
		} else if( key.equals("enable_crossfading")) {
			// The controller gets the new setting first. Turning it on while playing schedules
			// timers from the current remaining time; turning it off clears both timers.
			crossfading = PlayerSettings.isCrossfadingEnabled(this);
			PlaybackController.getInstance().setCrossfade(crossfading);
			if(crossfading && PlaybackController.getInstance().playing){
				cancelCrossfade();
				cancelFadeOut();
				scheduleCrossfade();
			} 
			if(!crossfading) {
				cancelCrossfade();
				cancelFadeOut();
			}
		}  else if(key.equals("broadcast_nowplaying")) {
			// Switching broadcasts off sends a play-state broadcast with playing false; switching
			// them on sends a metachanged broadcast for the current track.
			final Track currentTrack = MediaUtils.getCurrentTrack(this);
			final boolean oldValue = broadcastNowPlaying;
			broadcastNowPlaying = UiPreferences.isBroadcastNowPlaying(this);
			if(currentTrack != null) {
				if(!broadcastNowPlaying && oldValue == true) {
					broadcastPlayStateChanged(currentTrack);
				} else if(broadcastNowPlaying){
					broadcastTrackChange(currentTrack, "com.android.music.metachanged");
					lastScrobbledTrack = currentTrack;
				} 
			}
		} else if(key.equals("notification_blackbutton2")) {
			// The button style changed, so cached icons are dropped. A shown notification is then
			// removed and rebuilt, rich on Jelly Bean and above and compact on Ice Cream Sandwich.
			clearArtBitmaps();
			if(notificationShown) {
				removeNotification();
				if(AppUtils.hasJellyBean)
					showRichNotification(MediaUtils.getCurrentTrack(this));
				else if(AppUtils.hasIceCreamSandwich)
					showCompactNotification(MediaUtils.getCurrentTrack(this));
			} 
		} else if(key.equals("previous_track_mode")) {
			setPreviousTrackMode();
		}  else if(key.equals("audio_focus_level")) {
			setAudioFocusLevel();
		} else if (key.equals("auto_hide_notification")) {
			// Has an effect only on Ice Cream Sandwich and above. Enabling auto-hide removes the
			// notification; disabling it shows one for the current track if there is one.
			autoHideNotification = UiPreferences.isAutoHideNotification(this);
			if(AppUtils.hasIceCreamSandwich) {
				if(autoHideNotification)
					removeNotification();
				else {
					Track currentTrack = MediaUtils.getCurrentTrack(this);
					if(currentTrack != null) {
						if(AppUtils.hasJellyBean) showRichNotification(currentTrack);
						else if(AppUtils.hasIceCreamSandwich) showCompactNotification(currentTrack);
						else showSimpleNotification(currentTrack);
					}
				}
			}
		} else if (key.equals("equalizer_type")) {
			// Support is refreshed before the effects are set up again, so setupSoundEffects takes
			// the branch for the new equalizer type.
			refreshEffectsSupport();
			setupSoundEffects();
		} else if (key.equals("notification_background")) {
			// Remove-then-show is needed because removeNotification resets notificationShown and
			// lastArtId. That makes the show methods reapply background, text colors and button
			// icons, which they otherwise set only on first show or on an album change.
			loadBackgroundPref();

			if(notificationShown) {
				removeNotification();
				if(AppUtils.hasJellyBean)
					showRichNotification(MediaUtils.getCurrentTrack(this));
				else if(AppUtils.hasIceCreamSandwich)
					showCompactNotification(MediaUtils.getCurrentTrack(this));
			}
		} else if (key.equals("notification_text_color")) {
			loadTextColorPref();
			
			if(notificationShown) {
				removeNotification();
				if(AppUtils.hasJellyBean)
					showRichNotification(MediaUtils.getCurrentTrack(this));
				else if(AppUtils.hasIceCreamSandwich)
					showCompactNotification(MediaUtils.getCurrentTrack(this));
			}
		} else if (key.equals("notification_previous_track")) {
			loadPreviousTrackPref();
			
			if(notificationShown) {
				removeNotification();
				if(AppUtils.hasJellyBean)
					showRichNotification(MediaUtils.getCurrentTrack(this));
				else if(AppUtils.hasIceCreamSandwich)
					showCompactNotification(MediaUtils.getCurrentTrack(this));
			}
		}  else if(key.equals("persistent_service")){
			// Turning persistence on cancels any pending idle timeout; turning it off schedules
			// nothing by itself.
			persistentService = UiPreferences.isPersistentServiceEnabled(this);
			if(persistentService){
				cancelTimeoutAlarm();
			}
		} else if(key.equals("lockscreen_artistimage")){
			lockscreenArtistImage = UiPreferences.isLockscreenArtistImage(this);
		} else if(key.equals("notification_remove_minimized")){
			// Read directly with a default of false, unlike the other flags, which are read
			// through UiPreferences.
			removeMinimized = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"notification_remove_minimized", false);
		} else if(key.equals("recent_task_pause")){
			loadRecentTaskPref();
		}
		
	}
	
	public final void setPreviousTrackMode() {
		PlaybackController.getInstance().restartMode = PlayerSettings.getPreviousTrackMode(this);
	}
	
	/** Returns the color of text to use on notification: black for mode 2, otherwise white. */
	private int getTextColor() {
		// Called only when textColorMode is not 1, so mode 1 never overrides the layout's colors.
		return textColorMode == 2 ? Color.BLACK : Color.WHITE;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		// Levels are checked from the highest down. COMPLETE and above clears all caches, and from
		// MODERATE up to COMPLETE only unused caches are cleared. Levels between UI_HIDDEN and
		// MODERATE, such as BACKGROUND, match no branch.
		if(level >= TRIM_MEMORY_COMPLETE) {
			getApplicationContext();
			MediaUtils.clearAllCaches();
			// The notification is kept while playing, so it is removed only when idle.
			if(!PlaybackController.getInstance().playing) 
			    removeNotification();
		} else if(level >= TRIM_MEMORY_MODERATE) {
			MediaUtils.clearUnusedCaches(getApplicationContext());
		} else if (level == TRIM_MEMORY_UI_HIDDEN) {
			// The user interface has moved to the background.
			appInForeground = false;
			AppUtils.threadPool.execute(new PlaybackRefresher(this));
		} else if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
			getApplicationContext();
			MediaUtils.clearAllCaches();
		} else if(level == TRIM_MEMORY_RUNNING_MODERATE) {
			MediaUtils.clearUnusedCaches(getApplicationContext());
		} else if (level == TRIM_MEMORY_RUNNING_LOW) {
			MediaUtils.trimMemoryCaches(getApplicationContext());
		}
		super.onTrimMemory(level);
	}
	
	 /** Returns artwork as bitmap, falling back to the default artwork */
    private @NonNull Bitmap getArtBitmap(Drawable artDrawable){
    	// Unlike drawableToBitmap, this returns the drawable's own bitmap without copying. A null
    	// drawable gives the default grid album image, loaded on first use.
    	final Bitmap result;
    	if(artDrawable == null){
    		if(defaultArt == null)
    			defaultArt = DefaultImages.getGridAlbumImage(this);
    		result = defaultArt.bitmap;
    	} else if (artDrawable instanceof BitmapDrawable) {
			result = ((BitmapDrawable) artDrawable).getBitmap();
		} else if (artDrawable instanceof BitmapWrapperDrawable) {
			result = ((BitmapWrapperDrawable) artDrawable).bitmap;
		} else if (artDrawable instanceof RecyclableBitmapDrawable) {
			result = ((RecyclableBitmapDrawable) artDrawable).bitmap;
		} else {
			// Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size, at
			// least 1x1.
			int width = artDrawable.getIntrinsicWidth();
			width = width >  0 ? width : 1;
	        int height = artDrawable.getIntrinsicHeight();
	        height = height > 0 ? height : 1;
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
    		Canvas c = new Canvas(result);
    		artDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
    		artDrawable.draw(c);
		}
    	return result;
    }

	@Override
	public void onLowMemory() {
		getApplicationContext();
		// The system is low on memory, so all media caches are dropped before the framework
		// callback runs.
		MediaUtils.clearAllCaches();
		
		super.onLowMemory();
	}
	
	@SuppressLint("NewApi")
	public final void setupSoundEffects() {
		// Try and setup equalizer or boosters
		boolean isSessionStarted = PlaybackController.getInstance().getAudioSessionId()!= 0;
		// Session id 0 means the controller has no audio session yet. The method then only marks
		// effects active and returns without touching any effect.
		if(!isSessionStarted) {
			effectsActive = true;
		} else { 
			effectsActive = false;
			
			// With the stock equalizer, the external panel gets the session id and package name,
			// any enabled in-app equalizer settings are saved, and the in-app effects are released
			// so only the panel acts on the session.
			if(effectsSupported){
				int sessionId = PlaybackController.getInstance().getAudioSessionId();
				boolean panelOpened;
				if(sessionId == 0) {
					panelOpened = false;
				} else {
		            Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
		            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
		            sendBroadcast(i);
		            panelOpened = true;
				}
				effectsActive = !panelOpened;
				effectsActive = true;
				if(PlaybackController.getInstance().isEqualizerEnabled()) {
					EffectsHelper.saveEqualizerSettings(PlaybackController.getInstance().getEqualizer(), this);
				}
				PlaybackController.getInstance().releaseEffects();
			} else {
				// Without the stock equalizer, any external session is closed and each in-app
				// effect enabled in settings is turned on and configured.
				EffectsHelper.closeEqualizerSession(this);
				Context c = getApplicationContext();
				// If the equalizer cannot be obtained, or throws (including a native linking
				// error), its setting is switched off so later calls do not try again.
				if(EffectsHelper.isEqualizerEnabled(c)) {
					try {
						Equalizer eq = PlaybackController.getInstance().getEqualizer();
						if(eq == null) {
							EffectsHelper.setEqualizerEnabled(c, false);
						} else {
							eq.setEnabled(true);
							EffectsHelper.applyEqualizerSettings(eq, c);
						}
					} catch (Exception e) {
						EffectsHelper.setEqualizerEnabled(c, false);
					} catch (UnsatisfiedLinkError e) {
						EffectsHelper.setEqualizerEnabled(c, false);
					}
				}
				if(PlayerSettings.isBassBoostEnabled(this)) {
					try{
						BassBoost bb = PlaybackController.getInstance().getBassBoost();
						if(bb == null){
							// Toasts appear only on the main thread, because creating one on a
							// thread without a Looper throws. A bass boost failure is only
							// reported; its setting is left unchanged.
							if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start BassBoost, turning off...", Toast.LENGTH_SHORT).show();
						} else {
							bb.setEnabled(true);
							bb.setStrength(PlayerSettings.getBassBoostStrength(this));
						}
					} catch(Throwable e) {
						if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start BassBoost, turning off...", Toast.LENGTH_SHORT).show();
					}
				}
				if(PlayerSettings.isVirtualizerEnabled(this)) {
					try{
						Virtualizer v = PlaybackController.getInstance().getVirtualizer();
						if(v == null) {
							if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start Virtualizer, turning off...", Toast.LENGTH_SHORT).show();
						} else {
							v.setEnabled(true);
							v.setStrength(PlayerSettings.getVirtualizerStrength(this));
						}
					} catch (Throwable e) {
						if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start Virtualizer, turning off...", Toast.LENGTH_SHORT).show();
					}
				}
				// LoudnessEnhancer exists only from KitKat on. On failure its setting is reset,
				// unlike bass boost and virtualizer.
				if(AppUtils.hasKitKat) {
					if(PlayerSettings.isLoudnessEnabled(this)) {
						try{
							LoudnessEnhancer lv = PlaybackController.getInstance().getLoudnessEnhancer();
							if(lv != null) {
								lv.setEnabled(true);
								lv.setTargetGain(PlayerSettings.getLoudnessGain(this));
							} else {
								if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start LoudnessEnhancer, turning off...", Toast.LENGTH_SHORT).show();
								PlayerSettings.resetLoudness(this);
							}
						} catch (Throwable e) {
							if(AppUtils.isOnMainThread()) Toast.makeText(this, "Failed to start LoudnessEnhancer, turning off...", Toast.LENGTH_SHORT).show();
							PlayerSettings.resetLoudness(this);
						}
					}
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void setupRemoteControls(){
		// mediaButtonComponent must already be set before this call; this method only reads it.
		if(audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Start listening to remote control
		Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    buttonIntent.setComponent(mediaButtonComponent);
	    // Media button presses from the remote control are delivered as a broadcast to that
	    // component.
	    remoteControl = new RemoteControlWrapper(PendingIntent.getBroadcast(this, 0, buttonIntent,
	    		PendingIntent.FLAG_UPDATE_CURRENT));
	    MediaButtonHelper.registerRemoteControlClient(audioManager, remoteControl);
	    
	    // Listen for playback position requests and seeks from the remote control client
	    try{
	    	// On Jelly Bean MR2 and above, the client gets listeners that report the playback
	    	// position and apply seeks. A missing class is ignored so older runtimes still
	    	// register the basic client.
	    	if(AppUtils.hasJellyBeanMr2){
	    		Object o = remoteControl.client;
	    		if(o != null && o instanceof RemoteControlClient){
	    			RemoteControlClient c = (RemoteControlClient) o;
	    			c.setOnGetPlaybackPositionListener(new PlaybackPositionGetter(this));
	    			c.setPlaybackPositionUpdateListener(new PlaybackPositionSetter(this));
	    		}
	    	}
		} catch (NoClassDefFoundError e){ /* ignored */ }
	    
	    // Transport control flags; position updates are added where supported
	    int flags = 255;
	    try{
			if(AppUtils.hasJellyBeanMr2){
				flags = 511;
			}
	    } catch (NoSuchMethodError e) {
	    	AppUtils.logException(e);
	    }
	    RemoteControlWrapper wrapper = remoteControl;
	    // The flags are set by reflection only when the wrapper found the method. A
	    // NullPointerException is ignored, while any other reflection failure is rethrown as an
	    // unchecked exception to the caller.
	    if(RemoteControlWrapper.hasTransportControlFlags) {
	    	try {
	    		RemoteControlWrapper.setTransportControlFlagsMethod.invoke(wrapper.client, flags);
	    	} catch (NullPointerException e) {
	    		/* ignored */
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
	    }
	}
	
	/** Schedules the fade out, or crossfades right away when little time is left */
	protected final void scheduleFadeOut() {
		// Under 300 ms remaining, nothing happens. Below crossfadeThresholdMs it crossfades at
		// once over the remaining time minus 100 ms; for example, 4000 ms left gives
		// crossfadeCustom(3900). Otherwise a VolumeRampTimer runs over the full remaining time.
		synchronized(timerLock) {
			cancelCrossfade();
			cancelFadeOut();
			int time = PlaybackController.getInstance().getRemainingTime();
			if(time >= 300) {
				if (time < crossfadeThresholdMs) {
					// Below the threshold, crossfade right away
					PlaybackController.getInstance().crossfadeCustom(time - 100);
				} else {
					fadeOutTimer = new VolumeRampTimer(this, time);
					fadeOutTimer.start();
				}
			}
		}
	}
	
	/** Stops the fade out timer if it is scheduled */
	public final void cancelFadeOut() {
		// Holds timerLock so a timer being scheduled is not cancelled halfway.
		synchronized(timerLock) {
			if(fadeOutTimer != null) {
				fadeOutTimer.cancel();
				fadeOutTimer = null;
			}
		}
	}

	/** Reads the saved queue from shared prefs and returns a List of tracks */
	public final @Nullable List loadSavedQueue(SharedPreferences settings){
		 // Returns null, not an empty list, when nothing is saved or the saved string is empty.
		 String rawList = settings.getString("saved_queue", null);
		 List resultQueue = new ArrayList(32);
		 if (rawList != null && rawList.length() != 0) {
			 
			StringBuilder idBuilder = new StringBuilder(8);
			char nextSeparator;
			// Parses by hand: "12;7;30" yields ids 12 and 7 at the separators and 30 after the
			// loop. Empty or non-numeric segments, as from ";;" or a trailing ';', fail to parse,
			// are logged and skipped. Ids with no matching track are dropped, and the order is
			// kept.
			for(int i = 0; i< rawList.length(); i++){
				nextSeparator = rawList.charAt(i);
				if(nextSeparator == ';'){
					try{
						int trackId = Integer.parseInt(idBuilder.toString());
						Track track = MediaUtils.getTrackById(trackId, this);
						if(track != null){
							resultQueue.add(track);
						}
					} catch (Throwable e){
						AppUtils.logException(e);
					}
					idBuilder = new StringBuilder(8);
				} else {
					idBuilder.append(nextSeparator);
				}
			}
			
			// Last track in queue
			try{
				int trackId = Integer.parseInt(idBuilder.toString());
				Track track = MediaUtils.getTrackById(trackId, this);
				if(track != null){
					resultQueue.add(track);
				}
			} catch (Throwable e){
				AppUtils.logException(e);
			}
			return resultQueue;
		 }
		 return null;
	}
	
	
	/** Load the task manager fix preference */
	@SuppressWarnings("deprecation")
	private void loadRecentTaskPref(){
		// Defaults to false, so removing the task stops or keeps the service according to
		// persistentService.
		recentTaskPause = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("recent_task_pause", false);
	}
	
	/**
	 * When the task is swiped away and the service is persistent, a dummy activity is started to keep
	 * the app alive; otherwise playback is paused and the service stops.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// With the pause-on-task-removal preference on, nothing happens here.
		if (!recentTaskPause){
			if (persistentService){
				// A persistent service starts the dummy activity in a new task, the flag an
				// activity start from a service context needs, and then trims unused caches.
				Intent dummyActivityIntent = new Intent(this, RecentTasksDummyActivity.class);
				dummyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dummyActivityIntent);
				MediaUtils.clearUnusedCaches(getApplicationContext());
				System.gc();
			} else {
				// Otherwise playback is paused first and the service then stops itself.
				if(PlaybackController.getInstance().playing){
					PlaybackController.getInstance().pause();
				}
				stopSelf();
			}
		}
	}

	/**
	 * Deletes the current saved queue
	 */
	public final static void clearSavedQueue(Context context){
		if(context != null){
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Resets the position together with the queue. A null string removes the key, and
			// commit writes the change synchronously.
			editor.putInt("queue_position", 0);
			editor.putString("saved_queue", null);
			editor.commit();
		}
	}
	
	/**
	 * Writes the given queue as ";"-separated track ids into the editor.
	 */
	protected static SharedPreferences.Editor saveQueue(List queue, SharedPreferences.Editor editor){
		try{
			// An empty queue clears the key. Otherwise ids are joined with ';' and no leading
			// separator, so tracks with ids 12, 7 and 30 give "12;7;30", the format loadSavedQueue
			// parses. The caller must commit or apply the returned editor.
			if(queue.size() == 0){
				editor.putString("saved_queue", null);
			} else {
				StringBuilder tracklist = new StringBuilder((queue.size()*4) + 1);
				
				boolean firstRound = true;
				for(Object item: queue){
					Track track = (Track) item;
					if(firstRound){
						tracklist.append(String.valueOf(track.id));
						firstRound = false;
					} else {
						tracklist.append(';');
						tracklist.append(String.valueOf(track.id));
					}
				}
				editor.putString("saved_queue", tracklist.toString());
			}
		} catch (Throwable e){
			AppUtils.logException(e);
		}
		return editor;
	}

	private synchronized void registerStorageReceiver(){
		// The instance-level synchronized and the null check make repeated calls harmless; only
		// one receiver is ever registered.
		if(mediaMountReceiver == null) {
			mediaMountReceiver = new MediaMountReceiver(this);
			IntentFilter mountReceiverIntent = new IntentFilter();
			// Mount and eject broadcasts carry a file: URI, so the filter needs this scheme to
			// match them.
			mountReceiverIntent.addDataScheme("file");
			mountReceiverIntent.addAction(Intent.ACTION_MEDIA_MOUNTED);
			mountReceiverIntent.addAction(Intent.ACTION_MEDIA_EJECT);
			registerReceiver(mediaMountReceiver, mountReceiverIntent);
		}
	}
	
	private synchronized void unregisterStorageReceiver(){
		// The field is cleared after unregistering so a later registerStorageReceiver can register
		// a new receiver.
		if(mediaMountReceiver != null) {
			try{
				unregisterReceiver(mediaMountReceiver);
			} catch (Exception e) { /* ignored */ }
			mediaMountReceiver = null;
		}
	}

	/**
	 * Sends the states changed broadcasts 
	 */
	public final void sendStateBroadcasts() {
		try{
			// A NullPointerException skips the remaining sends without logging; any other failure
			// is logged.
			sendBroadcast(intentOne); 
	    	sendBroadcast(intentTwo);
	    	sendBroadcast(intentThree);
		} catch (NullPointerException e){
			/* ignored */
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}
	

	
	/**
	 * Broadcasts the given track and the playback state with the given action.
	 */
	public final void broadcastTrackChange(Track track, String action) {
		// Does nothing for a null track or action.
		if(track == null || action == null){
			return; 
		}
		// Intent
		Intent broadcastIntent = new Intent(action);
		
		// The id is sent twice, as "id" and "songid"; "position" is the queue index, not the
		// playback time.
		broadcastIntent.putExtra("id", Long.valueOf(track.id));
		broadcastIntent.putExtra("artist",track.artist);
		broadcastIntent.putExtra("album",track.album);
		broadcastIntent.putExtra("track",track.title);
		broadcastIntent.putExtra("songid", (long) track.id);
		broadcastIntent.putExtra("albumid", (long) track.albumId);
		broadcastIntent.putExtra("playing", PlaybackController.getInstance().playing);
		broadcastIntent.putExtra("ListSize", PlaybackController.getInstance().getQueueSize());
		broadcastIntent.putExtra("duration", PlaybackController.getInstance().getDuration());
		broadcastIntent.putExtra("position", PlaybackController.getInstance().getQueueIndex());
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Broadcasts that playback of the given track has stopped.
	 */
	public final void broadcastPlayStateChanged(Track track){
		// Carries the same extras as broadcastTrackChange, but with a fixed action and playing
		// forced to false.
		if(track == null){
			return; 
		}
		// Intent
		Intent broadcastIntent = new Intent("com.android.music.playstatechanged");
		
		broadcastIntent.putExtra("id", Long.valueOf(track.id));
		broadcastIntent.putExtra("artist",track.artist);
		broadcastIntent.putExtra("album",track.album);
		broadcastIntent.putExtra("track",track.title);
		broadcastIntent.putExtra("songid", (long) track.id);
		broadcastIntent.putExtra("albumid", (long) track.albumId);
		broadcastIntent.putExtra("playing", false);
		broadcastIntent.putExtra("ListSize", PlaybackController.getInstance().getQueueSize());
		broadcastIntent.putExtra("duration", PlaybackController.getInstance().getDuration());
		broadcastIntent.putExtra("position", PlaybackController.getInstance().getQueueIndex());
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Notifies Simple Last.Fm Scrobbler about change in playback state
	 */
	public final void notifyScrobbler(Track track, int state){
		// Does nothing for a null track.
		if(track == null){
			return; 
		}
		// Intent
		Intent broadcastIntent = new Intent("com.adam.aslfms.notify.playstatechanged");
		
		broadcastIntent.putExtra("state", state);
		broadcastIntent.putExtra("app-name","BlackPlayer");
		broadcastIntent.putExtra("app-package", "com.music.app.free.player");
		
		broadcastIntent.putExtra("artist", track.artist);
		broadcastIntent.putExtra("album", track.album);
		broadcastIntent.putExtra("track", track.title);
		// Converts milliseconds to whole seconds by truncation: 215999 ms times 0.001 is 215.999,
		// which is cast to 215.
		broadcastIntent.putExtra("duration", (int) (track.duration * 0.001)); // In seconds
		broadcastIntent.putExtra("track-number", track.trackNumber);
		

		sendBroadcast(broadcastIntent);
	}

	/**
	 * The value 0 has zero alpha, so as a background color it is transparent, unlike the opaque
	 * Color.BLACK.
	 */
	private static final int black = 0x00000000;

	/** Builds a rich notification using Jelly Beans big button layout. */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final void showRichNotification(@Nullable final Track track) {
		try{

			// When the app is in the foreground with auto-hide on, nothing is built and any
			// existing notification is left as it is.
			if(!appInForeground || !autoHideNotification) {
				// A missing builder or track removes the notification instead of showing stale
				// content.
				if(notificationBuilder == null || track == null){
					removeNotification();
					return;
				}
				
				if(defaultArt == null)
					defaultArt = DefaultImages.getGridAlbumImage(this);
				final String packageName = getPackageName();
				// Fresh views are built on every call. Artwork and background colors are set on
				// them only when the album differs from lastArtId.
				final RemoteViews bigView = new RemoteViews(packageName, R.layout.notification_big_stock);
				RemoteViews smallView = new RemoteViews(packageName, R.layout.notification_small_stock);
				
				Drawable artwork;
				
				int albumId = track.albumId;
				
				if(lastArtId != albumId) {
					// Modes 2 and 3 set a fixed white or black background before artwork is looked
					// at.
					if(backgroundMode == 2) {
						bigView.setInt(R.id.layout_notification, "setBackgroundColor", Color.WHITE);
						smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.WHITE);
					} else if(backgroundMode == 3) {
						bigView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
						smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
					}
					lastArtId = albumId;
					// Albums already marked bad skip loading and go straight to the default art.
					if(!AlbumArt.badAlbumIds.get(albumId)) {
						artwork = AlbumArt.getArtworkDrawable(this, albumId, defaultArt);
						// A recyclable artwork is pinned while the notification uses it. It is
						// unpinned when replaced or in removeNotification.
						if(artwork instanceof RecyclableBitmapDrawable) ((RecyclableBitmapDrawable) artwork).pin();
						if(artwork == defaultArt || artwork == null){
							bigView.setImageViewBitmap(R.id.img_notification_albumart, defaultArt.bitmap);
							smallView.setImageViewBitmap(R.id.img_notification_albumart, defaultArt.bitmap);
							
							// The album is marked bad only when the loader returned the default
							// art, not when it returned null, so later calls skip loading it.
							if(artwork == defaultArt)
								AlbumArt.badAlbumIds.put(albumId, true);
							
							if(albumArtDrawable != null) {
								albumArtDrawable.unpin();
								albumArtDrawable = null;
							}
	
							// Modes 4 and 5 take their color from artwork, so with default art the
							// text color mode decides: 1 gives the transparent value, 2 opaque
							// white, and anything else opaque black.
							if(backgroundMode == 5 || backgroundMode == 4) {
								if(textColorMode == 1){
									//normal
									bigView.setInt(R.id.layout_notification, "setBackgroundColor", black);
									smallView.setInt(R.id.layout_notification, "setBackgroundColor", black);
								} else if(textColorMode == 2) {
									//inverted
									bigView.setInt(R.id.layout_notification, "setBackgroundColor", 0xffffffff);
									smallView.setInt(R.id.layout_notification, "setBackgroundColor", 0xffffffff);
								} else {
									//default dark
									bigView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
									smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
								}
							} 
						} else if(artwork instanceof RecyclableBitmapDrawable) {
							bigView.setImageViewBitmap(R.id.img_notification_albumart, ((RecyclableBitmapDrawable)artwork).bitmap);
							smallView.setImageViewBitmap(R.id.img_notification_albumart, ((RecyclableBitmapDrawable)artwork).bitmap);
							if(backgroundMode == 4) {
								// In mode 4 the background color is derived from the album's
								// artwork.
								int color = AlbumArt.getFadedColor(albumId, artwork);
								bigView.setInt(R.id.layout_notification, "setBackgroundColor", color);
								smallView.setInt(R.id.layout_notification, "setBackgroundColor", color);
							}
							
							if(albumArtDrawable != null) {
								albumArtDrawable.unpin();
								albumArtDrawable = null;
							}
							// The old pinned artwork is released before the new one is kept, so at
							// most one drawable stays pinned through this field.
							albumArtDrawable = (RecyclableBitmapDrawable) artwork;
						} else {
							// Other drawable types are converted through getArtBitmap and are not
							// pinned, so any earlier pinned artwork is released.
							bigView.setImageViewBitmap(R.id.img_notification_albumart, getArtBitmap(artwork));
							smallView.setImageViewBitmap(R.id.img_notification_albumart, getArtBitmap(artwork));
							
							if(albumArtDrawable != null) {
								albumArtDrawable.unpin();
								albumArtDrawable = null;
							}
						}
					} else {
						bigView.setImageViewBitmap(R.id.img_notification_albumart, defaultArt.bitmap);
						smallView.setImageViewBitmap(R.id.img_notification_albumart, defaultArt.bitmap);
							
						if(albumArtDrawable != null) {
							albumArtDrawable.unpin();
							albumArtDrawable = null;
						}

						if(backgroundMode == 5 || backgroundMode == 4) {
							if(textColorMode == 1){
								//normal
								bigView.setInt(R.id.layout_notification, "setBackgroundColor", black);
								smallView.setInt(R.id.layout_notification, "setBackgroundColor", black);
							} else if(textColorMode == 2) {
								//inverted
								bigView.setInt(R.id.layout_notification, "setBackgroundColor", 0xffffffff);
								smallView.setInt(R.id.layout_notification, "setBackgroundColor", 0xffffffff);
							} else {
								//default dark
								bigView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
								smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
							}
						} 
					}
				}

				loadIcons();
				
				// While playing, the toggle button shows the pause icon; when paused, it shows
				// play.
				if(PlaybackController.getInstance().playing) {
					smallView.setImageViewBitmap(R.id.btn_notification_play, pauseIcon);
					bigView.setImageViewBitmap(R.id.btn_notification_play, pauseIcon);
				} else {
					smallView.setImageViewBitmap(R.id.btn_notification_play, playIcon);
					bigView.setImageViewBitmap(R.id.btn_notification_play, playIcon);
				}

				// Change text and buttons
				smallView.setTextViewText(R.id.tv_notification_artisttitle, track.artist);
				smallView.setTextViewText(R.id.tv_notification_songtitle, track.title);
				bigView.setTextViewText(R.id.tv_notification_artisttitle, track.artist);
				bigView.setTextViewText(R.id.tv_notification_songtitle, track.title);
				
				// Mode 1 shows the position and the next track, for example "3/12", then
				// nextSongPrefix, the next title, " - " and its artist. With no next track it
				// shows the prefix and "-". Mode 2 shows the album and mode 3 blank text; any
				// other value leaves the layout's text.
				if(nextSongMode == 1) {
					@Nullable Track nextTrack = MediaUtils.getTrackById(PlaybackController.getInstance().getNextTrackId(), this);
			    	StringBuilder textBuilder = new StringBuilder();
			    	textBuilder.append(PlaybackController.getInstance().getQueueIndex());
			    	textBuilder.append('/');
			    	textBuilder.append(PlaybackController.getInstance().getQueueSize());
			    	if(nextTrack != null) {
			    		textBuilder.append(nextSongPrefix);
			    		textBuilder.append(nextTrack.title);
			    		if(nextTrack.artist != null){
			    			textBuilder.append(" - ");
			    			textBuilder.append(nextTrack.artist);
			    		}
			    	} else {
			    		textBuilder.append(nextSongPrefix);
			    		textBuilder.append('-');
			    	} 
					bigView.setTextViewText(R.id.tv_notification_nextsong, textBuilder.toString());
				} else if(nextSongMode == 2){
					bigView.setTextViewText(R.id.tv_notification_nextsong, track.album);
				} else if(nextSongMode == 3){
					bigView.setTextViewText(R.id.tv_notification_nextsong, "");
				} 

				// The ticker is set only while the app is in the background. With
				// showTrackPosition on, it reads like "3/12 Artist - Title".
				if(!appInForeground  && showTicker) {
					// Show track position information in ticker
					StringBuilder textBuilder = new StringBuilder();
					if(showTrackPosition) {
				    	textBuilder.append(PlaybackController.getInstance().getQueueIndex());
				    	textBuilder.append('/');
				    	textBuilder.append(PlaybackController.getInstance().getQueueSize());
				    	textBuilder.append(' ');
					}
					if(track.artist != null) {
						textBuilder.append(track.artist);
						textBuilder.append(" - ");
					}
					if(track.title != null)
					textBuilder.append(track.title);
			        
				    notificationBuilder.setTicker(textBuilder.toString());
				}
				
				// Button wiring and posting happen under notificationLock, so they cannot
				// interleave with removeNotification.
				synchronized(notificationLock){
					// Attach listeners
					smallView.setOnClickPendingIntent(R.id.btn_notification_play, playPendingIntent);
					smallView.setOnClickPendingIntent(R.id.btn_notification_next, nextPendingIntent);
					smallView.setOnClickPendingIntent(R.id.btn_notification_remove, stopPendingIntent);
					
					bigView.setOnClickPendingIntent(R.id.btn_notification_play, playPendingIntent);
					bigView.setOnClickPendingIntent(R.id.btn_notification_next, nextPendingIntent);
					bigView.setOnClickPendingIntent(R.id.btn_notification_prev, prevPendingIntent);
					bigView.setOnClickPendingIntent(R.id.btn_notification_remove, stopPendingIntent);

					// To improve performance, load icons when the notification is shown for the first time
					if(!notificationShown || recentTaskPause) {

						bigView.setImageViewBitmap(R.id.btn_notification_next, nextIcon);
						smallView.setImageViewBitmap(R.id.btn_notification_next, nextIcon);

						// Previous button
						bigView.setImageViewBitmap(R.id.btn_notification_prev, prevIcon);
						// The big view always has the previous button; the small view hides it
						// when the preference is off.
						if(showPreviousButton) {
							smallView.setImageViewBitmap(R.id.btn_notification_prev, prevIcon);
	
							smallView.setOnClickPendingIntent(R.id.btn_notification_prev, prevPendingIntent);
						} else { // remove previous button from notification
							smallView.setViewVisibility(R.id.btn_notification_prev, View.GONE);
						}
						
						// The close icon follows the same light or default choice as the play
						// controls.
						if(useBlackButtons()){
							smallView.setImageViewResource(R.id.btn_notification_remove, R.drawable.ic_action_close_light);
							bigView.setImageViewResource(R.id.btn_notification_remove, R.drawable.ic_action_close_light);
						} else {
							smallView.setImageViewResource(R.id.btn_notification_remove, R.drawable.ic_action_close);
							bigView.setImageViewResource(R.id.btn_notification_remove, R.drawable.ic_action_close);
						}

						// Text colors are applied only when the mode overrides the layout, which
						// is any mode other than 1.
						if(textColorMode != 1) { 
							int txtColor = getTextColor();
							bigView.setTextColor(R.id.tv_notification_nextsong, txtColor);
							bigView.setTextColor(R.id.tv_notification_artisttitle, txtColor);
							bigView.setTextColor(R.id.tv_notification_songtitle, txtColor);
							
							smallView.setTextColor(R.id.tv_notification_artisttitle, txtColor);
							smallView.setTextColor(R.id.tv_notification_songtitle, txtColor);
						}
					} 
					
					// Update views and show
					Notification n = notificationBuilder.build();
					n.contentView = smallView;
					n.bigContentView = bigView;
					try{
						// startForeground is called on every update, both posting the notification
						// and keeping the service in the foreground. If it throws
						// IllegalStateException, notificationShown stays false so the next call
						// sets up the views again.
						startForeground(notificationId, n);
						notificationShown = true;
					} catch ( IllegalStateException e){
						AppUtils.logException(e);
						notificationShown = false;
					}
				}
				 
				
			} 
		} catch (Throwable e) {
			AppUtils.logException(e);
		}
	}
	/** Builds a compact notification using ICS layout. */
	public final void showCompactNotification(Track track) {
		try{
			// Gated like the rich notification: nothing happens while the app is in the foreground
			// with auto-hide on.
			if(!appInForeground || !autoHideNotification) {
				if(notificationBuilder == null || track == null){
					removeNotification(); // Failure
				} else {

					// The small default image is loaded once and reused for every album without
					// artwork.
					if(smallDefaultArt == null) {
						smallDefaultArt = DefaultImages.getSmallAlbumImage(this);
					}
					
					loadIcons();

					// Initialize views and artwork
					RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.notification_small_stock);
					
					
					final int albumId = track.albumId;
		            // As in the rich layout, artwork and background are set only when the album
		            // differs from lastArtId.
		            if(lastArtId != albumId) {
		            	if(backgroundMode == 2 ) {
		            		smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.WHITE);
		            	} else if(backgroundMode == 3) {
		            		smallView.setInt(R.id.layout_notification, "setBackgroundColor", Color.BLACK);
		            	}
		            	lastArtId = albumId;
		            	
						if(!AlbumArt.badAlbumIds.get(albumId)) {
							// Scaled artwork is used here, and nothing is pinned, unlike the rich
							// notification.
							final BitmapWrapperDrawable artwork = AlbumArt.loadScaledArtwork(this, albumId, smallDefaultArt);
							if(artwork == null || artwork == smallDefaultArt) {
								// With default art, modes 4 and 5 get a background of 0, which is
								// transparent.
								if(backgroundMode == 5 || backgroundMode == 4) {
									smallView.setInt(R.id.layout_notification, "setBackgroundColor", 0);
								}
								smallView.setImageViewBitmap(R.id.img_notification_albumart, smallDefaultArt.bitmap);
							} else {
								// Mode 5 blurs the artwork and shows the cropped middle third
								// behind the content; mode 4 uses the faded album color.
								if(backgroundMode == 5) {
									final Bitmap bitmap = AppUtils.createBlurredBackground(artwork, this, true).getBitmap();
									smallView.setImageViewBitmap(R.id.img_notification_background, AppUtils.cropMiddleThird(bitmap));
								} else if(backgroundMode == 4) {
									smallView.setInt(R.id.layout_notification, "setBackgroundColor", AlbumArt.getFadedColor(albumId, artwork));
								}
								smallView.setImageViewBitmap(R.id.img_notification_albumart, artwork.bitmap);
							}
						} else {
							smallView.setImageViewBitmap(R.id.img_notification_albumart, smallDefaultArt.bitmap);
						}
		            }

					// Change text and buttons
					smallView.setTextViewText(R.id.tv_notification_artisttitle, track.artist);
					smallView.setTextViewText(R.id.tv_notification_songtitle, track.title);
					
					if(PlaybackController.getInstance().playing) {
						smallView.setImageViewBitmap(R.id.btn_notification_play, pauseIcon);
					} else {
						smallView.setImageViewBitmap(R.id.btn_notification_play, playIcon);
					}
					
					// Unlike the rich notification, the ticker is set only while playing.
					if(showTicker && !appInForeground && PlaybackController.getInstance().playing) {
						// Show track position information in ticker
						StringBuilder textBuilder = new StringBuilder();
						if(showTrackPosition) {
					    	textBuilder.append(PlaybackController.getInstance().getQueueIndex());
					    	textBuilder.append('/');
					    	textBuilder.append(PlaybackController.getInstance().getQueueSize());
					    	textBuilder.append(' ');
						}
						if(track.artist != null) {
							textBuilder.append(track.artist);
							textBuilder.append(" - ");
						}
						if(track.title != null)
						textBuilder.append(track.title);
				        
					    notificationBuilder.setTicker(textBuilder.toString());
					}

					// The builder keeps these views as its content, so both the notify and
					// startForeground paths below show them.
					notificationBuilder.setContent(smallView); 
					
					synchronized(notificationLock) {
						// Attach button listeners
						smallView.setOnClickPendingIntent(R.id.btn_notification_play, playPendingIntent);
						smallView.setOnClickPendingIntent(R.id.btn_notification_next, nextPendingIntent);
						smallView.setOnClickPendingIntent(R.id.btn_notification_remove, stopPendingIntent);
						
						// Initialize stuff
						if(!notificationShown) {
							// Icons, the previous-button choice and text colors are applied only
							// before the first successful show.
							smallView.setImageViewBitmap(R.id.btn_notification_next, nextIcon);
							
							// Previous button
							if(showPreviousButton) {
								smallView.setImageViewBitmap(R.id.btn_notification_prev, prevIcon);
								smallView.setOnClickPendingIntent(R.id.btn_notification_prev, prevPendingIntent);
							} else {
								smallView.setViewVisibility(R.id.btn_notification_prev, View.GONE);
							}
							
							if(textColorMode != 1) {
								int txtColor = getTextColor();
								smallView.setTextColor(R.id.tv_notification_artisttitle, txtColor);
								smallView.setTextColor(R.id.tv_notification_songtitle, txtColor);
							} 
						}
						// Update notification
						try {
							// An already shown notification is updated with notify; otherwise
							// startForeground posts it and moves the service to the foreground.
							if(notificationShown){
								notificationManager.notify(notificationId, notificationBuilder.build());
							} else {
								startForeground(notificationId, notificationBuilder.build());
							}
							notificationShown = true;
						} catch (IllegalStateException e){
							notificationShown = false;
						} catch (Exception e){
							notificationShown = false;
						}
					}
				}
			} 
		} catch (Exception e){
		    Crashlytics.logException(e);
		}
	} 
	
	/** Shows a simple notification with title and artist text. */
	public final void showSimpleNotification(Track track) {
		// This style has no foreground or auto-hide check; it shows text only, with the title as
		// the content title and the artist below it.
		if(notificationBuilder == null || track == null){
			removeNotification();
		} else {
			
			if(showTicker) {
				StringBuilder text = new StringBuilder();
				if(showTrackPosition) {
					text.append(PlaybackController.getInstance().getQueueIndex());
			    	text.append('/');
			    	text.append(PlaybackController.getInstance().getQueueSize());
			    	text.append(' ');
				}
				if(track.artist != null) {
					text.append(track.artist);
					text.append(" - ");
				}
				text.append(track.title);
				
				notificationBuilder.setTicker(text.toString());
			}

			// These values stay on the shared builder, so later builds reuse them until they are
			// changed.
			notificationBuilder.setContentText(track.artist).setContentTitle(track.title); 
			
			try {
				synchronized(notificationLock){
					// The first show uses startForeground; later updates use notify.
					if(notificationShown){
						notificationManager.notify(notificationId, notificationBuilder.build());
					} else {
						startForeground(notificationId, notificationBuilder.build());
						notificationShown = true;
					}
				}
			} catch (IllegalStateException e){
				// An IllegalStateException or SecurityException only clears the flag, so the next
				// call tries startForeground again.
				notificationShown = false;
			} catch (SecurityException se){
				notificationShown = false;
			}
		}
	}

	/** 
	 * Sets the content intent of the notification.
	 */
	protected abstract void setNotificationContentIntent();
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; clients reach it only through
		// startService.
		return null;
	}

	/** Schedules a single timeout alarm */
	protected final void scheduleTimeoutAlarm(){
		synchronized(alarmLock){
			try{
				if(alarmManager == null) alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.ELAPSED_REALTIME_WAKEUP (wake up device to trigger alarm), five minutes from now
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000L, timeoutIntent);
				timeoutScheduled = true;
			} catch (Throwable e){
				// On failure timeoutScheduled keeps its old value, and the error is reported to
				// Crashlytics.
				Crashlytics.logException(e);
			}
		}
	}
	 /** Cancels the timeout alarm */
	public final void cancelTimeoutAlarm(){
		synchronized(alarmLock){
			try {
				if(alarmManager == null) alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The flag is cleared before cancelling, so it reads false even if the cancel call
				// throws.
				timeoutScheduled = false;
				alarmManager.cancel(timeoutIntent);
			} catch (Exception e){
				AppUtils.logException(e);
			}
		}
	}
}
