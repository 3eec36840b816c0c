/*
 * Handles phone call state changes for the playback service. When the phone rings, it pauses
 * active playback and marks that pause in owner.headsetUnplugged. When the call returns to idle,
 * it posts owner.stopIfIdleRunnable so the interrupted track can resume. Ringing and off-hook both
 * cancel the timeout alarm for a non-persistent service with call pausing enabled.
 */
package com.ixvivio.bpcommon;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixvivio.bpcommon.util.PlaybackController;

final class CallStateListener extends PhoneStateListener
{
	final PlaybackService owner;
	CallStateListener(PlaybackService owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCallStateChanged(final int state,final String incomingNumber) {			
		if(state == TelephonyManager.CALL_STATE_RINGING){
			// The flag is set only when playback was actually running, so idle later resumes only
			// music that this call interrupted.
			if(PlaybackController.getInstance().playing){
				PlaybackController.getInstance().pause();
				owner.headsetUnplugged = true;
			}
			// Drops a resume still pending from an earlier call, so a second ring inside the 1500
			// ms window does not restart playback.
			owner.handler.removeCallbacks(owner.stopIfIdleRunnable);
			
			if(!owner.persistentService && PlaybackService.isPhoneCallPauseEnabled(owner))
				owner.cancelTimeoutAlarm();
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE){
			if(PlaybackService.isPhoneCallPauseEnabled(owner)){ 
				if(owner.headsetUnplugged){
					owner.handler.removeCallbacks(owner.stopIfIdleRunnable);
					// Records the current track; the runnable restarts only if this id still
					// matches and the player is still paused 1500 ms later.
					owner.stopIfIdleRunnable.trackId = PlaybackController.getInstance().currentTrackId;

					owner.handler.postDelayed(owner.stopIfIdleRunnable, 1500);
					owner.headsetUnplugged = false;
				}
			} else {
				owner.headsetUnplugged = false;
			}
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
			if(!owner.persistentService && PlaybackService.isPhoneCallPauseEnabled(owner))
				owner.cancelTimeoutAlarm();
		}
	}
}
