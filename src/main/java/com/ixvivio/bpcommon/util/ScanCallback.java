package com.ixvivio.bpcommon.util;

/**
 * onScanFinished arrives per scanned file; onScanProgress arrives once when a scan ends.
 */
public interface ScanCallback {
	public void onScanFinished();
	public void onScanProgress(int scannedTracks);
}
