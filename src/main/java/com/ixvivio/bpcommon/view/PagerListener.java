/*
 * Marker interface that declares no members.
 */
package com.ixvivio.bpcommon.view;

interface PagerListener {
}
