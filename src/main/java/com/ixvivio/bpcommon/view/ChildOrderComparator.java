/*
 * Orders pager child views so that non-decor views come before decor views, and views within each
 * group sort by ascending childIndex from their PagerLayoutParams.
 */
package com.ixvivio.bpcommon.view;

import android.view.View;

import java.util.Comparator;

final class ChildOrderComparator implements Comparator {
    
    @Override
    public final int compare(Object lhs, Object rhs) {
        View o = (View) lhs;
        View v = (View) rhs;
        PagerLayoutParams a = (PagerLayoutParams) o.getLayoutParams();
        PagerLayoutParams b = (PagerLayoutParams) v.getLayoutParams();
        if (a.isDecor != b.isDecor) {
            return a.isDecor ? 1 : -1;
        }
        return a.childIndex - b.childIndex;
    }
}
