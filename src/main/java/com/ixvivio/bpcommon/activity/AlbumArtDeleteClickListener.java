/*
 * Click handler that shows an OK-only dialog explaining how deleting album covers works from the
 * album art screen. The dialog does nothing when confirmed, because the positive button has a null
 * listener and only closes it.
 */
package com.ixvivio.bpcommon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.music.app.free.player.R;

final class AlbumArtDeleteClickListener implements View.OnClickListener {
	
	AlbumArtDeleteClickListener(AlbumArtActivity activity2) {
		activity = activity2;
	}
	
	final AlbumArtActivity activity;

	@Override
	public final void onClick(View v) {
		Context context = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Album_Covers_manually_delete);
		builder.setMessage("Select album to delete the Album cover. BlackPlayer will try to remove the file.\nIn some cases the image file cannot be deleted (usually the file is in the same folder as the album) and must be deleted with a file manager. \nThe Artwork ID3 tag will also be deleted from the Album tracks.");
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, null);
		
		try {
			// Any exception from showing the dialog is swallowed, so a failure only means that no
			// dialog appears.
			builder.show();		
		} catch (Exception e) {}
	}
}
