/*
 * Runnable that only calls player.stop().
 */
package com.cytavex.hss;

final class PlayerReleaseTask implements Runnable {

	final HSSPlayer player;

	PlayerReleaseTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.stop();
	}
}
