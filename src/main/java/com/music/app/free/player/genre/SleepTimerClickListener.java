/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then starts
 * SleepTimerActivity. It needs no current track, but the fragment must have an activity.
 */
package com.music.app.free.player.genre;

import android.content.Intent;
import android.view.View;

import com.music.app.free.player.activities.SleepTimerActivity;

final class SleepTimerClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	SleepTimerClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse)
			MusicControllerFragment.collapseForSleepTimer(fragment);
		fragment.getActivity().startActivity(
				new Intent(fragment.getActivity(), SleepTimerActivity.class));
	}
}
