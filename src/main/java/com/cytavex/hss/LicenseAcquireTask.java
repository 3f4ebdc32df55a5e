/*
 * Looks up the DrmEventHandler that message 102 stored for the Widevine UUID and has it launch the
 * key request with the given bytes. If none is stored, HSSPlayer.handleMissingDrmSession runs and
 * every thread waiting on drmLock is woken.
 */
package com.cytavex.hss;

import android.media.MediaDrm;

final class LicenseAcquireTask implements Runnable {
	final HSSPlayer player;
	final MediaDrm drm;
	final byte[] keyRequest;
	final byte[] keyResponse;
	
	LicenseAcquireTask(HSSPlayer player, MediaDrm drm, byte[] keyRequest, byte[] keyResponse) {
		this.player = player;
		this.drm = drm;
		this.keyRequest = keyRequest;
		this.keyResponse = keyResponse;
	}

	@Override
	public final void run() {
		DrmEventHandler handler = (DrmEventHandler) player.drmSessionIds.get(HSSPlayer.widevineUuid);
		if ( handler != null ) {
			handler.launchKeyRequest(drm, keyRequest, keyResponse, true);
		}
		else {
			HSSPlayer.handleMissingDrmSession(player);
			synchronized ( player.drmLock ) {
				player.drmLock.notifyAll();
			}
		}
	}
}
