/*
 * Click handler tied to the one track given at construction, not the current track at click time.
 * It collapses when autoCollapse is set, marks that track's id as the ringtone through MediaUtils
 * and shows an info crouton with the title.
 */
package com.music.app.free.player.genre;

import android.content.Context;
import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class SetRingtoneClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;
	final Track track;

	SetRingtoneClickListener(MusicControllerFragment musiccontrollerfragment, Track track1) {
		super();
		this.fragment = musiccontrollerfragment;
		track = track1;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForSetRingtone(fragment);
		}
		// The track is used without a null check, so it must be non-null when the listener is
		// built.
		MediaUtils.markAsRingtone((Context) fragment.getActivity(), (long) track.id);
		Crouton.cancelAllCroutons();
		Crouton.makeText(this.fragment.getActivity(),
				fragment.getString(R.string.X_set_as_ringtone, track.title), Style.INFO).show();
	}
}
