/*
 * Monitor around a busy flag: one thread marks it busy and later idle or finished, while others
 * block in the wait methods until notifyAll wakes them.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class ThreadSync {

	private boolean busy = false;

	private boolean finished;

	public synchronized void waitWhileBusyTimeout(long timeout) {
		while (busy) {
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				Logger.error("ThreadSync", "", e);
			} finally {
				// Clears busy after every wait, so this returns after one wait of at most timeout
				// ms even without markIdle; a timeout of 0 waits with no limit.
				busy = false;
			}
		}
	}

	public synchronized boolean isBusy() {
		return busy;
	}

	public synchronized void markBusy() {
		busy = true;
	}

	public synchronized void markIdle() {
		busy = false;
		notifyAll();
	}

	public synchronized void waitUntilIdle() {
		while (busy) {
			try {
				wait();
			} catch (InterruptedException ee) {
				Logger.error("ThreadSync", "", ee);
			}
		}
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized void markFinished() {
		busy = false;
		finished = true;
		notifyAll();
	}

}
