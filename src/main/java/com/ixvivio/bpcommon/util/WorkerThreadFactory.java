/*
 * Names each new thread "ExtraWorker - N", with N counting up from 0. The method is synchronized
 * so that concurrent calls get distinct numbers.
 */
package com.ixvivio.bpcommon.util;

import java.util.concurrent.ThreadFactory;

final class WorkerThreadFactory implements ThreadFactory {
	
	int threadCount = 0;
	
	@Override
	public final synchronized Thread newThread(Runnable r) {
		return new Thread(r, "ExtraWorker - " + threadCount++);
	}
}
