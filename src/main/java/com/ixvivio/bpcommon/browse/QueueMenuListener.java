/*
 * Handles the queue screen's overflow menu by comparing the clicked item with the MenuItems it was
 * built with. Each match changes a preference, a flag on the owner PlayQueueFragment, or
 * PlaybackController's queues. The reduced-width, slide-back, auto-scroll and screen-on items can
 * be null, so their branches test for null first. Every click is reported as handled.
 */
package com.ixvivio.bpcommon.browse;

import android.animation.LayoutTransition;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ixvivio.bpcommon.media.Identifiable;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

final class QueueMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final PlayQueueFragment owner;
    private final MenuItem reducedWidthItem;
    private final MenuItem slideBackItem;
    private final MenuItem autoScrollItem;
    private final MenuItem clearQueueItem;
    private final MenuItem screenOnItem;
    private final MenuItem goToCurrentItem;
    private final MenuItem removeDuplicatesItem;
    private final MenuItem quickTogglesItem;

    QueueMenuListener(PlayQueueFragment owner,
                              MenuItem reducedWidthItem,
                              MenuItem slideBackItem,
                              MenuItem autoScrollItem,
                              MenuItem clearQueueItem,
                              MenuItem screenOnItem,
                              MenuItem goToCurrentItem,
                              MenuItem removeDuplicatesItem,
                              MenuItem quickTogglesItem) {
        this.owner = owner;
        this.reducedWidthItem = reducedWidthItem;
        this.slideBackItem = slideBackItem;
        this.autoScrollItem = autoScrollItem;
        this.clearQueueItem = clearQueueItem;
        this.screenOnItem = screenOnItem;
        this.goToCurrentItem = goToCurrentItem;
        this.removeDuplicatesItem = removeDuplicatesItem;
        this.quickTogglesItem = quickTogglesItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if(reducedWidthItem != null && item == reducedWidthItem){
            UiPreferences.toggleReduceQueueWidth(owner.getActivity());
            // After the width preference flips, NavigationUtils.reloadOrSetResult is called on the
            // owner's activity.
            NavigationUtils.reloadOrSetResult((Context) owner.getActivity());
        }
        else if(slideBackItem != null && item == slideBackItem) {
            if (owner.preferences == null) owner.preferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            owner.preferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            // Flips the in-memory flag and stores it under queue_slide_back, the key onClick reads
            // to set the checkmark.
            owner.slideBack = !owner.slideBack;
            owner.preferences.edit().putBoolean("queue_slide_back", owner.slideBack).apply();
        }
        else if(autoScrollItem != null && item == autoScrollItem) {
            if(owner.preferences == null) owner.preferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            // Same pattern as slide back, under queue_auto_scroll, which LoadQueueTask uses
            // through owner.autoScroll.
            owner.autoScroll = !owner.autoScroll;
            owner.preferences.edit().putBoolean("queue_auto_scroll", owner.autoScroll).apply();
        }
        else if(item == clearQueueItem) {
            PlaybackController controller = PlaybackController.getInstance();
            // Queue edits are made under playbackLock; notification and saving happen after the
            // lock is released.
            synchronized (PlaybackController.playbackLock) {
                // In this queue mode the upcoming entries are also held in the main queue
                if (controller.shuffleMode == 1) {
                    for (Identifiable queued : controller.upcomingQueue) {
                        controller.shuffledOrder.remove(queued);
                    }
                }
                // Only upcoming entries are cleared; history and the current track are kept.
                controller.upcomingQueue.clear();
                controller.clearNextPlayer();
            }
            controller.notifyQueueChanged();
            controller.saveState(false);
        }
        else if(screenOnItem != null && item == screenOnItem){
            // A popup menu does not toggle the checkmark itself, so isChecked() is still the old
            // state and its negation is the new one; onClick rebuilds the checkmark from
            // UiPreferences next time.
            UiPreferences.setScreenAlwaysOn(owner.getActivity(), !item.isChecked());
            AppUtils.setKeepScreenOn(owner.getActivity(), !item.isChecked());
        }
        else if(item == goToCurrentItem) {
            // Sets the one-shot jump flag and reloads, so LoadQueueTask scrolls to the current
            // track.
            owner.scrollToCurrent = true;
            owner.loadQueue();
        }
        else if(item == removeDuplicatesItem) {
            int removed = PlaybackController.getInstance().removeDuplicates();
            // The count is passed as a string into the message, e.g. "3" when three duplicates
            // were removed.
            Snackbar.make(owner.getView(), owner.getString(R.string.X_duplicates_removed, String.valueOf(removed)), Snackbar.LENGTH_SHORT).show();
        }
        else if(item == quickTogglesItem){
            final LinearLayout rowQuick = (LinearLayout) owner.getView().findViewById(R.id.layout_quick_queue);

            final ViewParent parent = rowQuick.getParent();
            final ViewGroup parent1;
            if(parent instanceof ViewGroup) {
                parent1 = (ViewGroup) parent;
            } else {
                parent1 = null;
            }
            // When the parent is a ViewGroup, a LayoutTransition on it animates the row showing or
            // hiding.
            if (parent1 != null && AppUtils.hasIceCreamSandwich) {
                LayoutTransition transition = new LayoutTransition();
                parent1.setLayoutTransition(transition);
            }

            if(PlayerSettings.isGaplessCrossfadeRow(owner.getActivity())){
                PlayerSettings.setGaplessCrossfadeRow(owner.getActivity(), false);
                rowQuick.setVisibility(LinearLayout.GONE);
            } else{
                PlayerSettings.setGaplessCrossfadeRow(owner.getActivity(), true);
                // updateSwitchState runs before the row becomes visible, so the switches are found
                // and set up from the stored settings.
                owner.updateSwitchState();
                rowQuick.setVisibility(LinearLayout.VISIBLE);
            }
        }
        return true;
    }
}
