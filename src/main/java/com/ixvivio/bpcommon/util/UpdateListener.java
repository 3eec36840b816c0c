/*
 * One-method callback whose onReady takes no arguments and returns nothing.
 */
package com.ixvivio.bpcommon.util;

public interface UpdateListener {
    public void onReady();
}
