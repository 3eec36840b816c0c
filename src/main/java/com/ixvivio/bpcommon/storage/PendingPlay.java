/*
 * Immutable pair of a track id and the time its play was queued.
 */
package com.ixvivio.bpcommon.storage;

final class PendingPlay {
	public final int mediastoreId;
	public final long timestamp;
	
	public PendingPlay(int id, long time) {
		mediastoreId = id;
		timestamp = time;
	}
}
