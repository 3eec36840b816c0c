/*
 * Opens search for the given activity through NavigationUtils, whichever view was clicked.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

import com.ixvivio.bpcommon.util.NavigationUtils;

public final class PanelClickListener implements View.OnClickListener {
    final BaseNowPlayingActivity activity;

    public PanelClickListener(BaseNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NavigationUtils.openSearch(this.activity);
    }
}
