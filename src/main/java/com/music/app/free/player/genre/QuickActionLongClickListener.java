/*
 * Long-click handler for one quick-action slot that opens a dialog listing the fragment's
 * quick-action labels. QuickActionDialogClickListener stores the pick, and
 * QuickActionCancelListener handles the negative button.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.music.app.free.player.R;

import java.util.List;

final class QuickActionLongClickListener implements View.OnLongClickListener {
	final MusicControllerFragment fragment;
	final int index;

	QuickActionLongClickListener(MusicControllerFragment musiccontrollerfragment, int j1) {
		super();
		this.fragment = musiccontrollerfragment;
		index = j1;
	}

	public final boolean onLongClick(View view) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this.fragment.getActivity());
		// The title numbers slots from one, so slot 0 reads "Quick Action 1".
		builder.setTitle(this.fragment.getString(R.string.Select_X,
				(new StringBuilder("Quick Action ")).append(index + 1).toString()));
		builder.setCancelable(true);
		List arraylist = MusicControllerFragment.quickActionLabels(this.fragment);
		builder.setAdapter(new StringListAdapter(this.fragment.getActivity(), arraylist),
				new QuickActionDialogClickListener(this, index + 1));
		builder.setNegativeButton(0x1040000, new QuickActionCancelListener(this));
		builder.show();
		// Returning true marks the long press as consumed.
		return true;
	}
}
