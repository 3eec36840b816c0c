package com.ixvivio.bpcommon.util.listeners;

/** Receives the player and queue events that PlaybackController fires through EventListenerList. */
public interface PlayerStateListener {

	/**
	 * @param event the event code, e.g. 1 track changed, 2 play state changed, 5 queue changed,
	 *            7 queue error, 8 stopped
	 */
	void onPlayerStateChanged(int event);
}
