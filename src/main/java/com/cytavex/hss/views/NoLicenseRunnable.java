/*
 * Reports in the DRM status text that no license was found, labelled by the player's DRM module
 * type.
 */
package com.cytavex.hss.views;

final class NoLicenseRunnable implements Runnable {
	final private PlayerListener listener;
	
	NoLicenseRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): no license found");
	}
}
