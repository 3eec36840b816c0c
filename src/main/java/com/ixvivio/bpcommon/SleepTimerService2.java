/*
 * Abstract bound service running the sleep timer. Static helpers start, extend or cancel a
 * SleepCountdown, which keeps remainingMillis, timerRunning and the foreground notification
 * current. The service listens to PlaybackController so it can pause at the end of the track when
 * the timer finished mid-track. Subclasses supply only the activity that the notification opens,
 * and fields shared with the countdown change under lock.
 */
package com.ixvivio.bpcommon;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

public abstract class SleepTimerService2 extends Service implements  PlayerStateListener
{
	/**
	 * Only one countdown is kept; each start or extend cancels the previous timer before replacing
	 * it.
	 */
	protected CountDownTimer timer;
	protected long remainingMillis;
	protected boolean waitingForTrackEnd;
	protected boolean timerRunning;
	
	final Object lock = new Object();
	protected final SleepTimerBinder binder;
	final NotificationCompat.Builder notificationBuilder;
	
	public SleepTimerService2()
	{
		this.binder = new SleepTimerBinder(this);

		// Only icon and alert behaviour are set here; onCreate adds the text, ticker and content
		// intent, and each update sets the title to the remaining time.
		this.notificationBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setOnlyAlertOnce(true);
	}
	
	@Override
	public IBinder onBind(final Intent intent){
		return binder;
	}
	
	/**
	 * Resets all timer state and leaves the foreground, dropping the notification. Clearing
	 * waitingForTrackEnd stops a finished timer from pausing at track end.
	 */
	public static void cancelTimer(SleepTimerService2 timerService){
		synchronized (timerService.lock) {
			if(timerService.timer != null)
				timerService.timer.cancel();
			timerService.timerRunning = false;
			timerService.waitingForTrackEnd = false;
			timerService.stopForeground(true);
			timerService.remainingMillis = 0;
		}
	}
	
	public static void startTimer(SleepTimerService2 timerService, long milliseconds){	
		synchronized (timerService.lock) {
			if(timerService.timer != null)
				timerService.timer.cancel();
			timerService.startCountdown(milliseconds);
		}
	}
	
	public static void extendTimer(SleepTimerService2 timerService){
		synchronized (timerService.lock) {
			if(timerService.timer != null)
				timerService.timer.cancel();	
			// Adds five minutes to what is left: 2:30 remaining restarts at 7:30. After the timer
			// has finished, remainingMillis is 0, so it restarts at 5:00.
			timerService.startCountdown(timerService.remainingMillis + 5 * 60 * 1000L);
		}
	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId){
		// Not sticky: the system does not recreate the service with a null intent after killing
		// it.
		return Service.START_NOT_STICKY;
	}
	
	@Override
    public void onCreate()
	{	
		super.onCreate();
		
		// Registers for player state changes; onDestroy removes the listener again.
		PlaybackController.getInstance().addListener(this);
		
		notificationBuilder.setContentText(getString(R.string.Sleep_timer));
		notificationBuilder.setTicker(getString(R.string.Sleeptimer_has_started));
	
		final Intent intent = new Intent(this, getActivityClass());
		// SINGLE_TOP with CLEAR_TOP brings an existing activity instance forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent content = PendingIntent.getActivity(this, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(content);
	}
	

    @Override
    public void onDestroy(){
		
    	stopForeground(true);
		PlaybackController.getInstance().removeListener(this);
		super.onDestroy();
	}
	private void startCountdown(long milliseconds)
    {
		synchronized (lock) {
			remainingMillis = milliseconds;
			waitingForTrackEnd = false;
			timer = new SleepCountdown(this, remainingMillis);
	    	timer.start();
	    	timerRunning = true;
	    	showNotification(remainingMillis);
		}
    }

    
	/**
	 * Renders whole minutes and zero-padded seconds, dropping leftover milliseconds. For example,
	 * 125000 gives 2:05 and 3600000 gives 60:00, since minutes are never wrapped into hours.
	 */
	public static String formatTime(long milliseconds)
	{
		long secondsLeft;
		long minutesLeft;
		String result;
		if(milliseconds == 0)
			result = "0:00";
		else{
			secondsLeft = (milliseconds / 1000) % 60;
			minutesLeft = (milliseconds / 1000) / 60;
			StringBuilder b = new StringBuilder();
			b.append(minutesLeft).append(':');
			if(secondsLeft < 10)
				b.append(0);
			b.append(secondsLeft);
			result = b.toString();
		}
		return result;
	}
	@Override
	public final void onPlayerStateChanged(int state)
	{
		// Carries out the pause deferred by SleepCountdown.onFinish once the player reports state
		// 1, then clears the flag so it happens once.
		if(waitingForTrackEnd && state == 1){
			PlaybackController.getInstance().pause();
			stopForeground(true);
			waitingForTrackEnd = false;
		}
	}
	
	final long getRemainingMillis(){
		synchronized (lock) {
			return remainingMillis;
		}
	}
	
	public static boolean isSleepTimerFinishEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sleep_timer_finish", true);
	}
	
	/**
	 * Calling startForeground again with the same id 53561 replaces the notification in place, and
	 * setOnlyAlertOnce keeps the per-second updates silent.
	 */
	void showNotification(long milliseconds){
		notificationBuilder.setContentTitle(formatTime(milliseconds));
 		startForeground(53561, notificationBuilder.build());
	}
	
	protected abstract Class getActivityClass();
}
