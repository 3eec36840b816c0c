/*
 * Saves a search result tapped in BookmarkFragment's search mode as the bookmark, storing its
 * media type, title and id in default preferences, then asks a BaseNowPlayingActivity host to
 * reloadUI; null rows and media type 4 are ignored.
 */
package com.ixvivio.bpcommon.browse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.media.MediaItem;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
	final BookmarkFragment fragment;
	
	BookmarkItemClickListener (final BookmarkFragment frag) {
		this.fragment = frag;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		
		final MediaItem item = fragment.searchAdapter.getItemAt(position);
		if (item == null || item.getMediaType() == 4) {
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		// commit writes synchronously, so the new values are in place before reloadUI runs and
		// getBookmarkId reads them.
		prefs.edit().putInt("bookmark_type", item.getMediaType())
				.putString("bookmark_title", item.title).putInt("bookmark_id", item.id)
				.commit();

		if (fragment.getActivity() instanceof BaseNowPlayingActivity) {
			((BaseNowPlayingActivity)fragment.getActivity()).reloadUI();
		}
	}
}
