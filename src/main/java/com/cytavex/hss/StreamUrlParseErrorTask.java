package com.cytavex.hss;

/**
 * Tells the error listener that the play answer could not be read (256, extra -1), on the
 * player's handler thread.
 */
final class StreamUrlParseErrorTask implements Runnable {
	final HSSPlayer player;

	StreamUrlParseErrorTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if ( player.errorListener != null ) {
			player.errorListener.onError(null, 256, -1);
		}
	}
}
