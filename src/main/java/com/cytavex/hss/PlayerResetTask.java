/*
 * Runnable that only calls player.stop().
 */
package com.cytavex.hss;

final class PlayerResetTask implements Runnable {
	final HSSPlayer player;

	PlayerResetTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.stop();
	}
}
