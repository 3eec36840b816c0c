/*
 * One tick of a held seek-forward gesture on the now-playing screen: it seeks, shows the new
 * position in the elapsed text and progress bar, and pulses the left button. While positionReset
 * is set, it posts the owner's fadeInRunnable with a delay that shrinks each tick and gives a
 * short vibration.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.os.Vibrator;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

/**
 * Seeking forward
 */
final class PlaybackTickRunnable implements Runnable
{
	final NowPlayingFragment owner;
	PlaybackTickRunnable(NowPlayingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		// Nothing runs and nothing is posted while the fragment isn't resumed.
		if(owner.resumed)
		{	
			PlaybackController.getInstance().seekForward();
			
			int position = PlaybackController.getInstance().getPosition();
			// Positions above this threshold are shown as unknown time and set timeUnknown.
			if(position > 1964800000)
			{
				owner.elapsedText.setText(NowPlayingFragment.formatTime(-1));
				owner.timeUnknown = true;
			} else {
				owner.elapsedText.setText(NowPlayingFragment.formatTime(position));
			}
			owner.progressBar.setProgress(position);
			
			if(AppUtils.hasJellyBean)
				owner.pulseView(owner.leftButton);
			
			if(owner.positionReset) {
				// Starting at 200 ms, the delay goes to 180, 160, 140, 120 and 100, then stays at
				// 100.
				if(owner.updateInterval > 100) {// Increase speed
					owner.updateInterval-=20;
				}
				owner.handler.postDelayed(owner.fadeInRunnable, owner.updateInterval);
				
				try {
					if(owner.vibrator == null)
						owner.vibrator = (Vibrator)owner.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					// This is a 2 ms buzz, and any failure getting or using the vibrator is logged
					// and swallowed.
					owner.vibrator.vibrate(2);
				} catch(Exception e) {
					AppUtils.logException(e);
				}
			}
		}
	}
}
