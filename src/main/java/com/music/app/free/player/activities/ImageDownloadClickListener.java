/*
 * Starts the bulk album cover download when a preference in SettingsActivity is clicked. With no
 * network connection it only shows a toast. Otherwise it builds a horizontal progress dialog with
 * a Cancel button. It stores that dialog and the started CoverDownloadTask on the activity, which
 * is where CancelDownloadListener later looks for the task.
 */
package com.music.app.free.player.activities;

import android.app.ProgressDialog;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.CoverDownloadTask;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

final class ImageDownloadClickListener implements OnPreferenceClickListener {
	final SettingsActivity activity;

	ImageDownloadClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		if (!AppUtils.isNetworkConnected(activity)) {
			Toast.makeText(activity, R.string.No_internet, Toast.LENGTH_SHORT)
					.show();
		} else {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setTitle(R.string.Album_Cover_downloading);
			activity.progressDialog.setMessage("Initializing");
			activity.progressDialog.setIcon(R.drawable.ic_action_download);
			// Back presses and outside taps cannot close the dialog, so the neutral Cancel button
			// is the only way to stop the download from it.
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.setIndeterminate(false);
			activity.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activity.progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
					activity.getString(android.R.string.cancel), 
					new CancelDownloadListener(this));
			activity.progressDialog.show();
			activity.imageDownloadTask = new CoverDownloadTask(activity)
					.execute(new Void[] { null });
		}
		// Returns true in both branches, so the click always counts as handled.
		return true;
	}
}
