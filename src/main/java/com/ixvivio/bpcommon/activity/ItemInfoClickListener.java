/*
 * View click handler that opens the lyrics dialog for the fragment's current item in its activity,
 * casting fragment.music to Track.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.view.LyricsDialogFragment;

final class ItemInfoClickListener implements View.OnClickListener {
		
	final TagEditorDialog fragment;
	
	ItemInfoClickListener(TagEditorDialog tagEditorDialog) {
		fragment = tagEditorDialog;
	}

	@Override
	final public void onClick(View v) {

		LyricsDialogFragment.showDialog((Track) fragment.music, fragment.getActivity());

	}

}
