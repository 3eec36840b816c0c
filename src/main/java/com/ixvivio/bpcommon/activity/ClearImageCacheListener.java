/*
 * Empties the artist image cache when the dialog button is pressed. It deletes the files of each
 * cached image, clears the images table and closes the dialog. It then evicts the shared in-memory
 * image cache if one exists and shows a toast with the number of entries removed.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.music.app.free.player.R;

import java.util.List;

final class ClearImageCacheListener implements DialogInterface.OnClickListener {
	final SettingsActivity2 activity;
	
	ClearImageCacheListener(SettingsActivity2 settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ArtistImageCache cache = ArtistImageCache.getInstance(activity);
		List<CachedImage> images = cache.getAllImages();
		// The count is taken before anything is deleted, so the toast reports the entries that
		// existed: 12 cached images gives a message formatted with "12".
		int x = images.size();
		for(CachedImage img : images) {
			img.deleteFiles();
		}		
		SQLiteDatabase database = cache.getWritableDatabase();
		database.execSQL("DELETE FROM images");		
		dialog.cancel();
		if (ImageLoader.memoryCache != null) {
			ImageLoader.memoryCache.evictAll();
		}
		Toast.makeText(activity, activity.getString(R.string.X_Deleted, String.valueOf(x)), Toast.LENGTH_SHORT).show();
	}
}
