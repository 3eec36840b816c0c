/*
 * Footer click handler used when BookmarkFragment showed cached songs: it resets the stored
 * bookmark to -1 with no title and drops the cached song list, so the next build shows the search,
 * then asks a BaseNowPlayingActivity host to reloadUI.
 */
package com.ixvivio.bpcommon.browse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.util.MediaUtils;

final class BookmarkRemoveListener implements View.OnClickListener {
	final BookmarkFragment fragment;
	
	BookmarkRemoveListener (final BookmarkFragment frag) {
		this.fragment = frag;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		prefs.edit().putInt("bookmark_type", -1)
				.putString("bookmark_title", null).putInt("bookmark_id", -1)
				.commit();
		if (MediaUtils.genericCacheRef != null)
			MediaUtils.genericCacheRef.clear();
		
		if (fragment.getActivity() instanceof BaseNowPlayingActivity) {
			((BaseNowPlayingActivity)fragment.getActivity()).reloadUI();
		}
	}
}
