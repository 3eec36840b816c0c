/*
 * Callback for a selected item id; BaseNowPlayingActivity holds it in contentListener.
 */
package com.ixvivio.bpcommon.activity;

public interface ContentListener {
    public void onItemSelected(int itemId);
}
