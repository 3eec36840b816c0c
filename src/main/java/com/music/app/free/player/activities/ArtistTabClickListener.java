/*
 * Moves the dialog's pager to the header tapped in the tab strip; the null check covers a dialog
 * that closed before its pager was set.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.view.HeaderClickListener;

final class ArtistTabClickListener implements HeaderClickListener {
    final ArtistDialog fragment;
    
    ArtistTabClickListener(ArtistDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onHeaderClick(View v, int position) {
        if (this.fragment.viewPager != null) {
            this.fragment.viewPager.setCurrentItem(position);
        }
    }
}
