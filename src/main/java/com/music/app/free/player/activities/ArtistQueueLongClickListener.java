/*
 * Handles a long press on the queue button by calling playArtist for the dialog's artist, showing
 * the same queued notice as a tap, and closing the dialog.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.util.ArtistQuery;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class ArtistQueueLongClickListener implements View.OnLongClickListener {
    final ArtistDialog fragment;
    
    ArtistQueueLongClickListener(ArtistDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public final boolean onLongClick(View v) {
        if (this.fragment.artist != null) {
            ArtistQuery.playArtist(this.fragment.getActivity(), this.fragment.artist.id);
            Crouton.showText(this.fragment.getActivity(), fragment.getString(R.string.X_Queued, this.fragment.artist.title), Style.INFO);
            this.fragment.dismiss();
        }
        // Returns true even with no artist, so the press is consumed and no click follows it.
        return true;
    }
}
