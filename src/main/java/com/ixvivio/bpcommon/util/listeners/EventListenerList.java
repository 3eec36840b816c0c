package com.ixvivio.bpcommon.util.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the registered PlayerStateListeners and delivers events to them. */
public final class EventListenerList {

	/** Copy-on-write, so listeners may add or remove themselves while an event is delivered. */
	public final List<PlayerStateListener> listenerList = new CopyOnWriteArrayList<PlayerStateListener>();

	/** Delivers the event to every registered listener, in registration order. */
	public void fire(int event) {
		for (PlayerStateListener listener : listenerList) {
			listener.onPlayerStateChanged(event);
		}
	}
}
