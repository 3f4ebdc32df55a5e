/*
 * Opens the stream in a background task. It creates the player on first use or stops the existing
 * one, sets the license challenge and URL, turns off the IO callback, records the buffering start
 * time and opens streamUrl. A nonzero result is reported as the error code.
 */
package com.cytavex.hss;

import android.util.Log;

final class StreamingOpenTask implements Runnable {
	final HSSPlayer player;

	StreamingOpenTask(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		
		if (player.drmPlayer == null)
			player.initPlayer();
		else
			player.drmPlayer.stop();
		
		byte[] challenge = player.licenseData;
		// A PlayReady header and URL, when set, replace licenseData and licenseUrl.
		if (player.playreadyHeader != null) {
			challenge = player.playreadyHeader.getBytes();
		}
		
		String url = player.licenseUrl;
		if (player.playreadyLicenseUrl != null)
			url = player.playreadyLicenseUrl;
		player.drmPlayer.setCustomDataAndUrlForLicenses(challenge, url);
		
		
		player.drmPlayer.setIoCallback(0);
		
		player.bufferingStartTime = System.currentTimeMillis();

		HSSPlayer.onOpenStarted(player);
		final int res = player.drmPlayer.open(player.streamUrl);
		if (res != 0) {
			if ( player.errorListener != null ) {
				Log.i("HSSPlayer", "error while opening player for streaming");
				player.errorListener.onError(null, res, 0);
			}
		}
	}
}
