/*
 * Reports error code 257 with extra value 0 to the player's error listener, if one is set.
 */
package com.cytavex.hss;

final class ContentErrorTask implements Runnable {
	final HSSPlayer player;

	ContentErrorTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 257, 0);
		}
	}
}
