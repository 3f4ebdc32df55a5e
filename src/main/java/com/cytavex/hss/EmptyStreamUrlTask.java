package com.cytavex.hss;

/**
 * Tells the error listener that the play answer held an empty stream URL (256, extra -1), on the
 * player's handler thread.
 */
final class EmptyStreamUrlTask implements Runnable {
	final HSSPlayer player;

	EmptyStreamUrlTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 256, -1);
		}
	}
}
