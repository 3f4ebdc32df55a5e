/*
 * Removes each subtitle TextView from the player view, then empties the subtitle map so no removed
 * view remains referenced.
 */
package com.cytavex.hss.views;

import android.widget.TextView;

final class ClearSubtitlesRunnable implements Runnable {
	final private PlayerListener listener;
	
	ClearSubtitlesRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		for (TextView tv : listener.view.subtitleViews.values()) {
			listener.view.removeView(tv);
		}
		
		listener.view.subtitleViews.clear();
	}
}
