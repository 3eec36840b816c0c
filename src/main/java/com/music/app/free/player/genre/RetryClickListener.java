/*
 * Handles the retry text that SongLoadTask shows when no songs were loaded. It hides the info and
 * retry views and starts a new load through setMultiSelectMode(true), which on Jelly Bean MR2 and
 * later also animates the list in when the load finishes.
 */
package com.music.app.free.player.genre;

import android.view.View;
import android.widget.TextView;

import com.music.app.free.player.R;

final class RetryClickListener implements View.OnClickListener
{
	final SongListFragment fragment;

	RetryClickListener(final SongListFragment songListFragment) {
		fragment = songListFragment;
	}

	@Override
	public void onClick(View v) {
		// Hide error view
		TextView infoTV = (TextView) fragment.getView().findViewById(R.id.tv_songfragment_info);
		infoTV.setVisibility(View.GONE);
		TextView retryTV = (TextView) fragment.getView().findViewById(R.id.tv_songfragment_retry);
		retryTV.setVisibility(View.GONE);
		
		fragment.setMultiSelectMode(true); // Call to reload songs
	}
}
