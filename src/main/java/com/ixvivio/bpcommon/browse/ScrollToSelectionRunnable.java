/*
 * Jumps the owner's queue list to the current track, adding the header count because list
 * positions include header views.
 */
package com.ixvivio.bpcommon.browse;

final class ScrollToSelectionRunnable implements Runnable {
    final LoadQueueTask task;

    ScrollToSelectionRunnable(LoadQueueTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.listView.setSelection(task.selectionPosition + task.owner.listView.getHeaderViewsCount());
    }
}
