/*
 * Click handler that calls setLyricsVisible(false, true) on the given now-playing fragment.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
    final NowPlayingFragment fragment;
    PanelClickListener(NowPlayingFragment fragment){
	this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
	fragment.setLyricsVisible(  false, true);
    }	
}
