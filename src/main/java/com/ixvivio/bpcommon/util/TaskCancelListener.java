/*
 * Cancels an AsyncTask from a dialog button, then closes the dialog.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class TaskCancelListener implements DialogInterface.OnClickListener{
	final AsyncTask task;
	
	public TaskCancelListener(AsyncTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Passing true lets a running task's thread be interrupted. Exceptions from closing the
		// dialog are swallowed, so the cancel still stands.
		task.cancel(true);
		try {
			dialog.cancel();
		} catch (Exception e) {
		}		
	}
	
}
