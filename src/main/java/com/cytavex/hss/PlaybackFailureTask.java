/*
 * Stops the player, then reports error code 272 to the error listener, if one is set, with extra
 * value 1 when failed and 0 otherwise.
 */
package com.cytavex.hss;

final class PlaybackFailureTask implements Runnable {
	final HSSPlayer player;
	final boolean failed;

	PlaybackFailureTask(HSSPlayer player, boolean failed) {
		this.player = player;
		this.failed = failed;
	}

	@Override
	public final void run() {
		player.stop();
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 272, failed ? 1 : 0);
		}
	}
}
