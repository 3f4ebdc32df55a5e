/*
 * Finishes preparation on the view: hides the loading indicator, marks it READY and re-lays it
 * out, then seeks and may start playback.
 */
package com.cytavex.hss.views;

import android.view.View;

final class PreparedRunnable implements Runnable {
	final private PlayerListener listener;
	
	PreparedRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.setViewVisibility(listener.view.loadingView, View.INVISIBLE);
		
		listener.view.setState(PlaybackState.READY);
		
		// resize views
		listener.view.requestLayout();
		
		if (listener.view.currentItem != null) {
			// Seeks only for a positive start position and an existing player; zero keeps playback
			// at the beginning.
			if (listener.view.currentItem.getStartPosition() > 0 && listener.view.player != null) {
				listener.view.player.seekTo(listener.view.currentItem.getStartPosition());
			}
		}

		// now that we are ready, start playing if requested and the surface exists
		if (listener.view.autoPlay && listener.view.surfaceReady) {
			listener.view.play();
		}
	}
}
