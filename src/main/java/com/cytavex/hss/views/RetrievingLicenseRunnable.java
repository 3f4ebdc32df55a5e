/*
 * Shows in the DRM status text that a license is being retrieved, labelled by the player's DRM
 * module type.
 */
package com.cytavex.hss.views;

final class RetrievingLicenseRunnable implements Runnable {
	final private PlayerListener listener;
	
	RetrievingLicenseRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): retrieving a license");
	}
}
