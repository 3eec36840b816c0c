/*
 * Exposes a FixedViewPager to accessibility services. It reports the pager as scrollable when the
 * adapter has more than one page and fills scroll events with the item count and current index. It
 * offers scroll-forward and scroll-backward actions, and performs them by moving the current item
 * one step. It reads the pager's adapter and currentItem fields directly.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

@SuppressLint("NewApi")
final class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
    final FixedViewPager pager;
    
    PagerAccessibilityDelegate(FixedViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Events and node info both report FixedViewPager as the class name.
        event.setClassName(FixedViewPager.class.getName());
        final AccessibilityRecordCompat recordCompat = AccessibilityEventCompat.asRecord(event);
        recordCompat.setScrollable(hasMultiplePages());
        // Scroll events carry the current item as both the from and the to index, so a pager on
        // page 3 of 10 reports count 10 and range 3 to 3.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.adapter != null) {
            recordCompat.setItemCount(pager.adapter.getCount());
            recordCompat.setFromIndex(pager.currentItem);
            recordCompat.setToIndex(pager.currentItem);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(FixedViewPager.class.getName());
        info.setScrollable(hasMultiplePages());
        // Each direction is offered only where the pager can scroll that way, the same check
        // performAccessibilityAction makes before stepping.
        if (pager.canScrollHorizontally(1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollHorizontally(-1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The base delegate gets the first chance; only actions it leaves unhandled reach the
        // page-stepping switch.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                if (pager.canScrollHorizontally(1)) {
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
            } return false;
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                if (pager.canScrollHorizontally(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
            } return false;
        }
        return false;
    }

    /**
     * With no adapter, or with a single page, the pager is reported as not scrollable.
     */
    private boolean hasMultiplePages() {
        return pager.adapter != null && pager.adapter.getCount() > 1;
    }
}
