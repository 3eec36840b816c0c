package com.music.app.free.player.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class PickImageClickListener implements View.OnClickListener {
	final AlbumArtPickerActivity activity;
	PickImageClickListener(final AlbumArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		// This GET_CONTENT intent is used only in the pre-KitKat branch.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (AppUtils.hasKitKat) {
			try {
				Intent imgIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// When no app can handle the request, a Crouton alert is shown in place of the
				// ActivityNotFoundException.
				activity.startActivityForResult(imgIntent, 13);
			} catch (ActivityNotFoundException e) {
				Crouton.showText(activity, "No Gallery app found", 
						Style.ALERT);
			}
		} else {
			try {
				activity.startActivityForResult(
						Intent.createChooser(intent, "Select Album Cover image"),
						13);
			} catch (ActivityNotFoundException e) {
				Crouton.showText(activity, "No File manager found to select files.",
						Style.ALERT);
			}
		}
	}
}
