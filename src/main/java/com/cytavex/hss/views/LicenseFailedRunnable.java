/*
 * Shows a license-retrieval failure in the DRM status text, appending the raw extra code from the
 * info callback unformatted.
 */
package com.cytavex.hss.views;

final class LicenseFailedRunnable implements Runnable {
	final private PlayerListener listener;
	final private int extra;
	
	LicenseFailedRunnable(PlayerListener listener, int extra) {
		this.listener = listener;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): license retrieval failed: " + extra);
	}
}
