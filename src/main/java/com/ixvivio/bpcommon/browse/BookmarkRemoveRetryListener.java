/*
 * Footer click handler set by BookmarkLoadTask after a load; it clears the stored bookmark and
 * cached songs like BookmarkRemoveListener, reaching the fragment through the task, then asks a
 * BaseNowPlayingActivity host to reloadUI.
 */
package com.ixvivio.bpcommon.browse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.util.MediaUtils;

final class BookmarkRemoveRetryListener implements View.OnClickListener {
	final BookmarkLoadTask loadTask;
	
	BookmarkRemoveRetryListener (final BookmarkLoadTask task) {
		this.loadTask = task;
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(loadTask.fragment.getActivity());
		prefs.edit().putInt("bookmark_type", -1)
				.putString("bookmark_title", null).putInt("bookmark_id", -1)
				.commit();
		// Clearing the cache matters because BookmarkFragment shows any non-empty cached list
		// without checking which bookmark it came from.
		if (MediaUtils.genericCacheRef != null)
			MediaUtils.genericCacheRef.clear();
		
		if (loadTask.fragment.getActivity() instanceof BaseNowPlayingActivity) {
			((BaseNowPlayingActivity)loadTask.fragment.getActivity()).reloadUI();
		}
	}
}
