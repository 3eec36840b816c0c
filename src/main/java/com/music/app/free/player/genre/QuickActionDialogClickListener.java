/*
 * Dialog list handler that stores the picked menu item as a quick-action preference, closes the
 * dialog and calls setLyricsState(true).
 */
package com.music.app.free.player.genre;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class QuickActionDialogClickListener implements DialogInterface.OnClickListener {
	final int index;
	final QuickActionLongClickListener owner;

	QuickActionDialogClickListener(QuickActionLongClickListener quickactionlistener, int j) {
		super();
		owner = quickactionlistener;
		index = j;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// The key is "quickAction_" plus index minus 1. The long-click listener passes its slot
		// plus one, so slot 0 writes "quickAction_0". The value is menuItems at the tapped
		// position.
		PreferenceManager.getDefaultSharedPreferences(this.owner.fragment.getActivity()).edit()
				.putString((new StringBuilder("quickAction_")).append(index - 1).toString(),
						this.owner.fragment.menuItems[i]).commit();
		if (dialoginterface != null)
			dialoginterface.cancel();
		owner.fragment.setLyricsState(true);
	}
}
