/*
 * Saves the string at the clicked dialog row as the menu key binding through UiPreferences, then
 * toasts a confirmation. The items list must hold String entries in the same order as the dialog
 * rows.
 */
package com.ixvivio.blackplayer.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import java.util.List;

final class KeyActionListener implements DialogInterface.OnClickListener {
	final List items;
	final Context context;

	KeyActionListener(List items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UiPreferences.setMenuBinding((String) items.get(which), context);
		Toast.makeText(context, R.string.menu_key_action_set, Toast.LENGTH_SHORT).show();
	}
}
