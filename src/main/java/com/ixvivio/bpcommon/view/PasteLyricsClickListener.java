/*
 * Appends clipboard text to the end of the lyrics editor and picks the clipboard API by platform
 * level.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

final class PasteLyricsClickListener implements View.OnClickListener {
	
	final LyricsDialogFragment fragment;
	
	PasteLyricsClickListener(LyricsDialogFragment f) {
		fragment = f;
	}
	
	@SuppressLint("NewApi") @Override
	public final void onClick(View v) {
	    // Failures such as a null primary clip, an empty clip or a detached fragment are
	    // swallowed, and the editor stays unchanged.
	    try {
	        // From Ice Cream Sandwich on, the first item of the primary clip is read; older
	        // versions use the text ClipboardManager's getText.
	        if(AppUtils.hasIceCreamSandwich){
	            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
	                    fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
	            fragment.lyricsEditor.append(item.getText());
	        } else {
	            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
	                    fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	            fragment.lyricsEditor.append(clipboard.getText());
	        }
        }catch(Throwable xxx){}
	}

}
