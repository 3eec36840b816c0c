/*
 * Handles a tap on the queue button: adds the dialog's artist to the playback queue, shows an info
 * notice naming the artist, then closes the dialog.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.util.ArtistQuery;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class ArtistQueueClickListener implements View.OnClickListener {
    final ArtistDialog fragment;
    
    ArtistQueueClickListener(ArtistDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
        if (this.fragment.artist != null) {
            ArtistQuery.enqueueArtist(this.fragment.getActivity(), this.fragment.artist.id);
            // The notice text comes from the fragment's resources, so it is built before dismiss
            // runs.
            Crouton.showText(this.fragment.getActivity(), fragment.getString(R.string.X_Queued, this.fragment.artist.title), Style.INFO);
            this.fragment.dismiss();
        }
    }
}
