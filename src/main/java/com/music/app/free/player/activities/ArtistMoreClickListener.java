/*
 * Opens the artist item menu for the dialog's artist when the more button is tapped, using the
 * dialog's activity as context.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.blackplayer.actions.ItemMenu;

final class ArtistMoreClickListener implements View.OnClickListener {
    final ArtistDialog fragment;
    
    ArtistMoreClickListener(ArtistDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
    	ItemMenu.showArtistMenu(fragment.artist, fragment.getActivity());
    }
}
