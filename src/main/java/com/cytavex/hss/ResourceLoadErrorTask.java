/*
 * Reports error code 256 with extra value 1 to the player's error listener, if one is set.
 */
package com.cytavex.hss;

final class ResourceLoadErrorTask implements Runnable {
	final HSSPlayer player;

	ResourceLoadErrorTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 256, 1);
		}
	}
}
