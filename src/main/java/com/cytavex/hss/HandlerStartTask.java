/*
 * Calls the handler's player checkTvOutput; PlayerMessageHandler runs it on a new thread.
 */
package com.cytavex.hss;

final class HandlerStartTask implements Runnable {
	final PlayerMessageHandler handler;

	HandlerStartTask(PlayerMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.player.checkTvOutput();
	}
}
