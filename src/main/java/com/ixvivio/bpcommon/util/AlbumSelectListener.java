/*
 * Click listener for the album list of MediaDialogs.showAlbums. which indexes the same albums list
 * that the dialog shows, and the chosen album opens through NavigationUtils.showAlbumDialog.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.Album;

import java.util.List;

/**
 * Handles the album list of MediaDialogs.showAlbums: position which opens albums[which].
 */
final class AlbumSelectListener implements DialogInterface.OnClickListener {
	final List<Album> albums;
	final FragmentActivity activity;
	final UpdateListener callback;

	AlbumSelectListener(List<Album> albums, FragmentActivity activity, UpdateListener callback) {
		this.albums = albums;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NavigationUtils.showAlbumDialog(albums.get(which), activity);
		// The callback is optional. When given, it is told after the album dialog is requested.
		if (callback != null)
			callback.onReady();
	}
}
