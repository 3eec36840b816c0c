/*
 * Runnable that, when run, shows TagEditorDialog's SD card permission dialog for the held
 * fragment's current activity.
 */
package com.ixvivio.bpcommon.activity;

final class ActivityRefreshRunnable implements Runnable {

	final TagEditorDialog fragment;
	
	ActivityRefreshRunnable(TagEditorDialog tagEditorDialog) {
		fragment = tagEditorDialog;
	}

	@Override
	final public void run() {
		TagEditorDialog.showSdCardPermissionDialog(fragment.getActivity());
		
	}

}
