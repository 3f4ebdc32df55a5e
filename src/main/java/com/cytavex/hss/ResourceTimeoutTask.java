/*
 * Reports error code 256 with extra value 3 to the player's error listener, if one is set.
 */
package com.cytavex.hss;

final class ResourceTimeoutTask implements Runnable {
	final HSSPlayer player;

	ResourceTimeoutTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 256, 3);
		}
	}
}
