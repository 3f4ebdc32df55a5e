/*
 * Requests a new layout pass of the player view, posted after the video size changes.
 */
package com.cytavex.hss.views;

final class LayoutRunnable implements Runnable {
	final private PlayerListener listener;
	
	LayoutRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.requestLayout();
	}
}
