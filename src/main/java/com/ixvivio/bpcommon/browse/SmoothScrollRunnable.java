/*
 * Scrolls the owner's queue list to the current track after a load. With
 * AppUtils.hasIceCreamSandwich it animates for 200 ms and puts the row at the top edge; otherwise
 * it jumps there.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;

import com.ixvivio.bpcommon.util.AppUtils;

final class SmoothScrollRunnable implements Runnable {
    final LoadQueueTask task;

    SmoothScrollRunnable(LoadQueueTask task) {
        this.task = task;
    }

    @Override
    @SuppressLint("NewApi")
    public final void run() {
        if(!AppUtils.hasIceCreamSandwich){
            // The header count is added because list positions include header views.
            task.owner.listView.setSelection(task.selectionPosition + task.owner.listView.getHeaderViewsCount());
        } else {
            task.owner.listView.smoothScrollToPositionFromTop(task.selectionPosition + task.owner.listView.getHeaderViewsCount(), 0, 200);
        }
    }
}
