/*
 * Handles the play button: replaces the playback queue with the dialog's artist, looked up by id,
 * then closes the dialog; does nothing while no artist is set.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.util.ArtistQuery;

final class ArtistPlayClickListener implements View.OnClickListener {
    final ArtistDialog fragment;
    
    ArtistPlayClickListener(ArtistDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
        if (this.fragment.artist != null) {
            ArtistQuery.replaceQueueWithArtist(this.fragment.getActivity(), this.fragment.artist.id);
            this.fragment.dismiss();
        }
    }
}
