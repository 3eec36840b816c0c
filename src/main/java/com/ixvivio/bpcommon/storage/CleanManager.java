package com.ixvivio.bpcommon.storage;

import android.content.Context;

/**
 * Owns the running clean task. The task reads this context for its dialogs and queries.
 */
public final class CleanManager {

	public CleanTask task;
	Context context;
	
	public CleanManager(Context context) {
		this.context = context;
	}
	
	/** Cancels any potential clean task in progress.
	 * Does not delete any data from the database.
	 */
	public final void cancelTask() {
		// Asks the task to stop without interrupting it, then drops the reference.
		if (task != null) 
			task.cancel(false);
		
		task = null;
	}
}
