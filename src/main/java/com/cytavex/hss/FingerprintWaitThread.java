/*
 * Polls player.modulesWaiting every 500 ms until it turns false, then wakes one thread waiting on
 * player.moduleLock; interrupts are printed and polling continues.
 */
package com.cytavex.hss;

final class FingerprintWaitThread extends Thread {
	final HSSPlayer player;

	FingerprintWaitThread(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		while ( player.modulesWaiting ) {
			try {
				HSSLogger.debug("HSSPlayer", "waiting for libs/fingerprint");
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		HSSLogger.warn("HSSPlayer", "will notify");
		
		synchronized ( player.moduleLock ) {
			HSSLogger.warn("HSSPlayer", "will notify 2");
			player.moduleLock.notify();
		}
	}
}
