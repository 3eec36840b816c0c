/*
 * Negative-button listener for the lyrics dialog; onClick does nothing, so the dialog closes
 * without saving the edited lyrics.
 */
package com.ixvivio.bpcommon.view;

import android.content.DialogInterface;

final class CancelLyricsClickListener implements
		DialogInterface.OnClickListener {

    final LyricsDialogFragment fragment;
    
    CancelLyricsClickListener(LyricsDialogFragment f){
        fragment = f;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
