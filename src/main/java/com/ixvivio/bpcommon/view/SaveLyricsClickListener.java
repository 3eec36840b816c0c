/*
 * Positive-button listener that starts SaveLyricsTask with the editor's current text as the single
 * parameter that doInBackground requires.
 */
package com.ixvivio.bpcommon.view;

import android.content.DialogInterface;

final class SaveLyricsClickListener implements
		DialogInterface.OnClickListener {

	final LyricsDialogFragment fragment;
	
	SaveLyricsClickListener(LyricsDialogFragment f){
		fragment = f;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new SaveLyricsTask(fragment, (byte) 0).execute(new String[]{fragment.lyricsEditor.getText().toString()});
	}
}
