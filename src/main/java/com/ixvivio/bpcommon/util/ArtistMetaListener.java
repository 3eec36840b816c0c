/*
 * Single-method callback that hands an fm.last.api.c value to its implementer.
 */
package com.ixvivio.bpcommon.util;

public interface ArtistMetaListener {
	public void onRecieveArtistMeta(fm.last.api.c albumInfo);
}
