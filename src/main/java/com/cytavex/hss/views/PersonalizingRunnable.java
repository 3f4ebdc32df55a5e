/*
 * Shows in the DRM status text that the agent is being personalized, labelled by the player's DRM
 * module type.
 */
package com.cytavex.hss.views;

final class PersonalizingRunnable implements Runnable {
	final private PlayerListener listener;
	
	PersonalizingRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.drmInfoText.setText("DRM (" + PlayerListener.drmName(listener.view.player.getModuleType()) + "): personalizing agent");
	}
}
