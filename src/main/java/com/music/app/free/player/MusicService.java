/*
 * Specializes the shared playback service for this app. At creation it wires media-button handling
 * and the widget update intents, and on start it launches StartupTask. It reacts to controller
 * state codes by starting SessionUpdateTask, saving the queue, and updating the notification,
 * remote-control state and effects. Background tasks in this package reach its scrobbler and
 * effects flag through the static accessors. artLoadTask holds the latest SessionUpdateTask and
 * coverLoadTask the latest QueueSaveTask, so a new task can cancel the previous one.
 */
package com.music.app.free.player;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RemoteControlClient;
import android.support.annotation.CallSuper;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.blackplayer.aosp.MusicIntentReceiver;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.PlaybackRefresher;
import com.ixvivio.bpcommon.PlaybackStateUpdater;
import com.ixvivio.bpcommon.QueueSaveTask;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.activities.ViewPagerActivity;
import com.music.app.free.player.util.widget.BigPlayerWidgetProvider;
import com.music.app.free.player.util.widget.FancyWidgetProvider;
import com.music.app.free.player.util.widget.PlayerWidgetProvider;

import java.util.concurrent.RejectedExecutionException;

@SuppressLint({"InlinedApi", "NewApi"})
public class MusicService extends PlaybackService {

	// Accessors used by the background tasks of this package
	static void scrobbleTrackEnd(MusicService service, Track track) {
		service.notifyScrobbler(track, 3);
	}

	static void scrobbleTrackStart(MusicService service, Track track) {
		service.notifyScrobbler(track, 0);
	}

	static void scrobbleStateChange(MusicService service, Track track) {
		service.notifyScrobbler(track, 1);
	}

	static void enableSoundEffects(MusicService service) {
		// Makes SessionUpdateTask call setupSoundEffects on its next run.
		service.effectsActive = true;
	}

	@Override
	public void onStart(int startId) {	
		// On Ice Cream Sandwich and later the task runs on the shared thread pool, otherwise on
		// AsyncTask's default executor; the start id becomes StartupTask's action.
		if(AppUtils.hasIceCreamSandwich)
			new StartupTask(this, startId).executeOnExecutor(AppUtils.threadPool, (Void[]) null);
		else
			new StartupTask(this, startId).execute(new Void[] { null });
	}


	@Override
	public void onCreate() {
		super.onCreate();
		mediaButtonComponent = new ComponentName(this, MusicIntentReceiver.class);
		
		// All three widget update intents carry the same one-element id array.
		int[] appWidgetIds = new int[] {  0 } ;
		
		
		intentOne = new Intent(getApplicationContext(), PlayerWidgetProvider.class); 
		intentOne.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intentOne.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		
		
		intentThree = new Intent(getApplicationContext(), FancyWidgetProvider.class);
		intentThree.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intentThree.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		
		intentTwo = new Intent(getApplicationContext(), BigPlayerWidgetProvider.class); 
		intentTwo.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intentTwo.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		
		// Notification priority 1 is set only on Jelly Bean and later.
		if(AppUtils.hasJellyBean) 
			notificationBuilder.setPriority(1);
    }

	@Override
	protected final void setNotificationContentIntent() {
		if(notificationBuilder != null) {
			final Intent intentNP = new Intent(this, ViewPagerActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing ViewPagerActivity instead of
			// stacking a new one, and FLAG_UPDATE_CURRENT refreshes an existing matching
			// PendingIntent.
			intentNP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 134217728, intentNP, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.setContentIntent(contentIntent);
		}
	}

	@Override
	public final void onPlayerStateChanged(int codeArg) {
		// Every branch sits inside one catch-all, so a failure in any handler is logged and never
		// reaches the caller.
		try {
			// Code 1 cancels any pending SessionUpdateTask and starts a fresh one; while playing,
			// a pending queue save is also cancelled and dropped.
			if(codeArg == 1) {
				if(artLoadTask != null)
					artLoadTask.cancel(false);
				
				if(AppUtils.hasIceCreamSandwich)
					artLoadTask = new SessionUpdateTask(this).executeOnExecutor(AppUtils.threadPool, new Void[] { null });
				else 
					artLoadTask = new SessionUpdateTask(this).execute(new Void[] { null });
				
				if(PlaybackController.getInstance().playing && coverLoadTask != null) {
					coverLoadTask.cancel(false);
					coverLoadTask = null;
				}
				
			} else if (codeArg == 2) {
				// Code 2 while playing registers the headset receiver once (guarded by isRunning),
				// schedules a crossfade when crossfading and gapless are both on, and cancels a
				// scheduled timeout alarm.
				if(PlaybackController.getInstance().playing) {

					if(!isRunning) {
						registerReceiver(headsetReceiver, noisyIntentFilter);
						isRunning = true;
						}
					if(crossfading && PlaybackController.getInstance().gaplessEnabled)
						scheduleCrossfade();

					if(timeoutScheduled)
						cancelTimeoutAlarm();
				} else {
					// Code 2 while not playing cancels crossfade and fade-out, pushes the playback
					// state on the pool and restarts the queue save; a rejected save is ignored.
					if(crossfading) {
						cancelCrossfade();
						cancelFadeOut();
					}

					AppUtils.threadPool.execute(new PlaybackStateUpdater(this));

					try {					
						if(coverLoadTask != null)
							coverLoadTask.cancel(false);
						
						coverLoadTask = new QueueSaveTask(this).execute(new Void[] { null });
					} catch (RejectedExecutionException rjexA) {
					}
				} 
			} else if (codeArg == 8) {

				// Code 8 drops the notification, broadcasts the play state for the last scrobbled
				// track and reports code 3 for that track.
				removeNotification();
				broadcastPlayStateChanged(lastScrobbledTrack);
				notifyScrobbler(lastScrobbledTrack, 3);
			} else if (codeArg == 16) {
				// Code 16 removes the notification when auto-hide is on (Ice Cream Sandwich and
				// later); otherwise, on Lollipop, it shows the rich notification if none is up.
				if(AppUtils.hasIceCreamSandwich && autoHideNotification) {
					removeNotification();
				} else if(AppUtils.hasLollipop) {
					if(!notificationShown) {
					    this.showRichNotification(MediaUtils.getCurrentTrack(this));
					}
					
				}
			} else if(codeArg == 17) {
				// Code 17 marks the app as out of the foreground and refreshes playback on the
				// pool.
				appInForeground = false;
				
				AppUtils.threadPool.execute(new PlaybackRefresher(this));
			} else if(codeArg == 6) {
				// Code 6 pushes the playing or paused state with the current position to a
				// RemoteControlClient, on Jelly Bean MR2 and later only.
				if(AppUtils.hasJellyBeanMr2 && remoteControl != null) {
					Object mediaSession = remoteControl.client;
				    if(mediaSession != null && mediaSession instanceof RemoteControlClient) {
				    	if(PlaybackController.getInstance().playing) {
				            ((RemoteControlClient) mediaSession).setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, PlaybackController.getInstance().getPosition(), 1.0f);
				    	} else {
				    		((RemoteControlClient) mediaSession).setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED, PlaybackController.getInstance().getPosition(), 1.0f);
				    	}
				    }
				}
			} else if (codeArg == 11) {
				// Code 11 hands the audio manager back to the controller and reapplies its wake
				// lock mode.
				PlaybackController.getInstance().setAudioManager(audioManager);
				PlaybackController.getInstance().setWakeLockMode(this);
			} else if (codeArg == 13) {
				// Code 13 flags effects for the next session update when a non-stock equalizer is
				// enabled.
				Crashlytics.log("Equalizer lost");
				if(EffectsHelper.isEqualizerEnabled(this) && !EffectsHelper.isStockEqualizer(this))
				    effectsActive = true;
			} else if (codeArg == 19) {
				// Save requested by the controller: the queue is saved as on pause.
				if(coverLoadTask != null)
					coverLoadTask.cancel(false);
				coverLoadTask = new QueueSaveTask(this).execute(new Void[] { null });
			}
		} catch (Throwable t) {
			AppUtils.logException(t);
		}
	}

	@Override
	@CallSuper
	public void onConfigurationChanged(Configuration newConfig) {
		if(!appInForeground) { // Update widgets to clear them up
           PlayerWidgetProvider.lastSongIds.clear();
           BigPlayerWidgetProvider.lastSongIds.clear();
			
			try {
				// Only the player and big player widgets are refreshed here; the fancy widget
				// intent is not sent.
				sendBroadcast(intentOne);
				sendBroadcast(intentTwo);
			} catch (NullPointerException npe) {
			}
			
		}
		// The superclass runs after the widget refresh, as @CallSuper requires.
		super.onConfigurationChanged(newConfig);
}

}
