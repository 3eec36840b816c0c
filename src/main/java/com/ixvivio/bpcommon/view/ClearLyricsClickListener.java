/*
 * Delete-icon listener that empties the lyrics editor; the tag itself only changes when OK starts
 * SaveLyricsTask.
 */
package com.ixvivio.bpcommon.view;

import android.view.View;

final class ClearLyricsClickListener implements View.OnClickListener {

	final LyricsDialogFragment fragment;
	
	ClearLyricsClickListener(LyricsDialogFragment fragm){
		fragment = fragm;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.lyricsEditor.setText("");
	}

}
