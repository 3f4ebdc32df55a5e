/*
 * Writes the license expiry into the DRM status text, prefixed with the label
 * PlayerListener.drmName gives the player's module type.
 */
package com.cytavex.hss.views;

import java.util.Date;

final class LicenseExpiryRunnable implements Runnable {
	final private PlayerListener listener;
	
	LicenseExpiryRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// Zero or negative expiration means no limit; any other value is read as epoch
		// milliseconds by Date.
		if (listener.view.player.getRightsExpiration() <= 0) {
			listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): license unlimited");
		}
		else {
			listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): expires on " + (new Date(listener.view.player.getRightsExpiration())).toString());
		}
	}
}
