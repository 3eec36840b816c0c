package com.ixvivio.bpcommon.view;

/**
 * Empty marker interface.
 */
interface MarkerInterface {
}
