/*
 * List click handler for CreateShortcutActivity; it builds a shortcut for the item at the tapped
 * position.
 */
package com.music.app.free.player.activities;

import android.view.View;
import android.widget.AdapterView;

final class CreateShortcutItemClickListener implements AdapterView.OnItemClickListener {
	final CreateShortcutActivity activity;
	
	CreateShortcutItemClickListener(CreateShortcutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The position is resolved through the activity's adapter.
		CreateShortcutActivity.createShortcut(this.activity, this.activity.adapter.getItemAt(position));
	}
}
