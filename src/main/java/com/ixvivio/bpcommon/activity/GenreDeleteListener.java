/*
 * Click handler for the delete button that GenreLoadTask shows for a genre with no tracks. It
 * deletes the activity's genre, confirms with a toast, clears the folder cache and closes the
 * screen.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;

final class GenreDeleteListener implements View.OnClickListener {
	final GenreLoadTask task;
	GenreDeleteListener(GenreLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		GenreUtils.deleteGenre(task.activity, task.activity.genre.id);
		Toast.makeText(task.activity.getApplicationContext(), "Genre deleted", Toast.LENGTH_SHORT).show();
		MediaUtils.clearFolderCache();
		// RESULT_OK is set before finish so the calling activity receives it.
		task.activity.setResult(Activity.RESULT_OK);
		task.activity.finish();
	}	
}
