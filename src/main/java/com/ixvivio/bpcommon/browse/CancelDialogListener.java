/*
 * Dialog button listener that only cancels the dialog it belongs to; it holds the playlists
 * fragment it was created with.
 */
package com.ixvivio.bpcommon.browse;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final PlaylistsFragment fragment;

	CancelDialogListener(PlaylistsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
