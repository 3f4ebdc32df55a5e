/*
 * Blanks the DRM status text view by setting null text; posted from the listener's info callback.
 */
package com.cytavex.hss.views;

final class ClearTextRunnable implements Runnable {
	final private PlayerListener listener;
	
	ClearTextRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.drmInfoText.setText(null);
	}
}
