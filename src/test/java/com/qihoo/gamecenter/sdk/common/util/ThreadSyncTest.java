package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadSyncTest {

	@Test(timeout = 5000)
	public void waiterWakesWhenWorkIsMarkedFinished() throws Exception {
		final ThreadSync sync = new ThreadSync();
		sync.markBusy();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				sync.markFinished();
			}
		});
		worker.start();
		sync.waitUntilIdle();
		assertTrue(sync.isFinished());
		assertFalse(sync.isBusy());

		// 无人标记时，超时等待到期后也会返回并清除忙标志
		ThreadSync stalled = new ThreadSync();
		stalled.markBusy();
		stalled.waitWhileBusyTimeout(50);
		assertFalse(stalled.isBusy());
		assertFalse(stalled.isFinished());
	}
}
