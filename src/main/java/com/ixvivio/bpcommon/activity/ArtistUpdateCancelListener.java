/*
 * Neutral-button handler for the artist update progress dialog: it calls cancel(false), so the tag
 * loop stops after its current file.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class ArtistUpdateCancelListener implements DialogInterface.OnClickListener {

	final ArtistUpdateTask task;
	
	ArtistUpdateCancelListener(ArtistUpdateTask artistUpdateTask) {
		task = artistUpdateTask;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
		task.cancel(false);
	}

}
