/*
 * Empty type passed to setVolumeListener, which the base activity ignores.
 */
package com.ixvivio.bpcommon.activity;

public interface VolumeListener {
}
