/*
 * Pushes the paused state out from the service. It marks the remote control client paused, updates
 * or removes the notification, and broadcasts state. It then notifies the scrobbler and
 * now-playing receivers, unregisters the headset receiver and schedules the timeout alarm. The
 * remote control and notification steps sit inside a catch-all, so a failure there is logged and
 * the later steps still run.
 */
package com.ixvivio.bpcommon;

import android.annotation.SuppressLint;
import android.media.RemoteControlClient;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

// Applies the paused state to the remote control, notification and listeners
public final class PlaybackStateUpdater implements Runnable
{
	final PlaybackService owner;
	
	public PlaybackStateUpdater(final PlaybackService service){
		this.owner = service;
	}
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public final void run() {
		try
		{
			if(owner.remoteControl != null)
			{
				// From Jelly Bean MR2, the RemoteControlClient is given the current position and a
				// playback rate of 1; older levels take only the state.
				if(AppUtils.hasJellyBeanMr2)
				{
					Object client = owner.remoteControl.client;
					if(client != null && client instanceof RemoteControlClient){
						((RemoteControlClient)client)
							.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED, 
									PlaybackController.getInstance().getPosition(), 1);
					}
						
				}
				else
				{
					owner.remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
				}
			}
			
			if(android.os.Build.VERSION.SDK_INT < 14)
			{
				owner.removeNotification();
			}
			else
			{
				final Track track = MediaUtils.getCurrentTrack(owner);
				// A pending start set by the stop action consumes this one update: the flag is
				// cleared and the notification is left as it is.
				if(owner.pendingStart)
				{
					owner.pendingStart = false;
				}
				else
				{
					if(owner.notificationShown)
					{
						if(AppUtils.hasJellyBean)
						{
							owner.showRichNotification(track);
						}
						else{
							owner.showCompactNotification(track);
						}
					}
				}
			}
		}
		catch (Throwable e) {
			AppUtils.logException(e);
		}
		
		// State broadcasts are skipped only when the app is in the foreground on Ice Cream
		// Sandwich or later.
		if(!PlaybackService.appInForeground || !AppUtils.hasIceCreamSandwich)
		{
			owner.sendStateBroadcasts();
		}
		
		if(owner.scrobbleSls && owner.lastScrobbledTrack != null){
			owner.notifyScrobbler(owner.lastScrobbledTrack, 2);		
		}
			
		if(owner.broadcastNowPlaying && owner.lastScrobbledTrack != null){
			owner.broadcastTrackChange(owner.lastScrobbledTrack,
					"com.android.music.playstatechanged");					
		}
		
		// isRunning ensures the headset receiver is unregistered once per run; the catch covers a
		// receiver that was never registered.
		if (owner.isRunning) {
			try {
				owner.unregisterReceiver(owner.headsetReceiver);
			} catch (IllegalArgumentException e) {
				// Was not registered
			}
			owner.isRunning = false;
		}
		
		if(!PlaybackService.appInForeground)
			owner.scheduleTimeoutAlarm();
	
	}
}
