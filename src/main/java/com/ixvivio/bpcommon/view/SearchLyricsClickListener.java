/*
 * Search-label listener that opens a web search for the current track's lyrics.
 */
package com.ixvivio.bpcommon.view;

import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

final class SearchLyricsClickListener implements View.OnClickListener {

	final LyricsDialogFragment fragment;
	
	SearchLyricsClickListener(LyricsDialogFragment f){
		fragment = f;
	}
	
	@Override
	public final void onClick(View v) {
	    // Example: artist Foo and title Bar give the query "Foo Bar Lyrics".
	    String query = fragment.track.artist + " " + fragment.track.title + " Lyrics";
	    AppUtils.openWebSearch(fragment.getActivity(), query);
	}
}
