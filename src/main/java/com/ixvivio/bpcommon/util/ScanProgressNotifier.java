/*
 * Reports the owner's fileCount to onScanFinished and reads the count when it runs rather than
 * when it is posted.
 */
package com.ixvivio.bpcommon.util;

final class ScanProgressNotifier implements Runnable {
	final ScanTask scanner;

	ScanProgressNotifier(ScanTask scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		scanner.owner.callback.onScanFinished(scanner.owner.fileCount);
	}
}
