/*
 * Runs when the user confirms clearing play history. It deletes every row of the tracks table in
 * the most-played database and shows a success or failure toast. Only a delete that succeeds sets
 * the settings activity's result to OK.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.music.app.free.player.R;

final class ClearHistoryListener implements DialogInterface.OnClickListener{
	final SettingsActivity2 activity;
	
	ClearHistoryListener(SettingsActivity2 settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			MostPlayedDatabase.getInstance(activity)
					.getWritableDatabase()
					.execSQL("DELETE FROM tracks");
			
			Toast.makeText(activity, R.string.clear_history_success, Toast.LENGTH_SHORT).show();
			activity.setResult(Activity.RESULT_OK);
		} catch (Throwable e) {
			Crashlytics.logException(e);
			Toast.makeText(activity, R.string.clear_history_fail, Toast.LENGTH_SHORT).show();
		}
		// This runs on both paths, so the dialog closes even when the delete throws.
		dialog.cancel();	
	}
}
