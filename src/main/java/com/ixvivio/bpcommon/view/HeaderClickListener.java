/*
 * Callback for a header click, given the clicked view and its position.
 */
package com.ixvivio.bpcommon.view;

import android.view.View;

public interface HeaderClickListener {
    
    public void onHeaderClick(View view, int position);
}
