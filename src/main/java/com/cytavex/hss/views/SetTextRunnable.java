/*
 * Writes a string built by the listener into the video info text view when the handler runs it.
 */
package com.cytavex.hss.views;

final class SetTextRunnable implements Runnable {
	final private PlayerListener listener;
	final private String text;
	
	SetTextRunnable(PlayerListener listener, String text) {
		this.listener = listener;
		this.text = text;
	}
	
	@Override
	public void run() {
		listener.view.videoInfoText.setText(text);
	}
}
