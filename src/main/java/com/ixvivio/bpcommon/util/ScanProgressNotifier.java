package com.ixvivio.bpcommon.util;

final class ScanProgressNotifier implements Runnable {
	final SdCardScanner scanner;

	ScanProgressNotifier(SdCardScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		// Reports the total counted so far, on the helper's handler thread.
		scanner.owner.listener.onScanProgress(scanner.owner.scannedCount);
	}
}
