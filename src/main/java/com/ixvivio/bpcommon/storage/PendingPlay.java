package com.ixvivio.bpcommon.storage;

/**
 * A play held in the write queue until flushPending stores it.
 */
final class PendingPlay {
	public final int mediastoreId, timestamp;
	
	public PendingPlay(int id, int time) {
		mediastoreId = id;
		timestamp = time;
	}
}
