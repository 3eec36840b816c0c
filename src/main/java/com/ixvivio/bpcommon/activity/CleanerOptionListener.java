/*
 * Starts a clean run on the settings activity's shared CleanManager when the dialog button is
 * pressed. The manager is created on first use; if it already exists, its current work is
 * cancelled first. The checkbox choice is then saved in default shared preferences under
 * cleaner_remove_prev.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.ixvivio.bpcommon.storage.CleanManager;
import com.ixvivio.bpcommon.storage.CleanTask;

final class CleanerOptionListener implements DialogInterface.OnClickListener {
	final SettingsActivity2 activity;
	final CheckBox checkBox;

	CleanerOptionListener(SettingsActivity2 settingsActivity, CheckBox checkBox) {
		this.activity = settingsActivity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(activity.imageCache != null) {
			activity.imageCache.cancelTask();
		} else {
			activity.imageCache = new CleanManager(activity);
		}
		CleanManager manager = activity.imageCache;
		// The checkbox is read once here for the task, and read again below for the preference
		// write.
		boolean checked = checkBox.isChecked();
		// Replace any running clean task with a new one
		if (manager.task != null) {
			manager.task.cancel(false);
		}
		manager.task = new CleanTask(manager, checked);
		manager.task.execute(new Void[]{null});
		// commit() writes to disk synchronously on the UI thread before onClick returns.
		PreferenceManager
		.getDefaultSharedPreferences(activity)
		.edit()
		.putBoolean(
				"cleaner_remove_prev",
				checkBox.isChecked()).commit();
	}
}
