package com.ixvivio.bpcommon.util;

/**
 * onFileFound arrives per scanned file; onScanFinished arrives once when a scan ends.
 */
public interface ScanCallback {
	public void onFileFound();
	public void onScanFinished(int scannedTracks);
}
