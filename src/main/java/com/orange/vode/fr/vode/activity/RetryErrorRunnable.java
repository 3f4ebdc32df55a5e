/*
 * Retries playback after a player error: it logs the current retry count with the error code and
 * extra, then calls startPlayer. It does not change retryCount itself.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;

class RetryErrorRunnable implements Runnable {
	final HSSPlayerActivity activity;
	final int errorCode;
	final int errorExtra;

	RetryErrorRunnable(HSSPlayerActivity activity, int errorCode, int errorExtra) {
		this.activity = activity;
		this.errorCode = errorCode;
		this.errorExtra = errorExtra;
	}

	@Override
	public void run() {
		Logger.verbose("TRACKPLAYER", "retry on error (n\u00b0" + activity.retryCount + ") : "
				+ errorCode + " / " + errorExtra);
		// retry
		activity.startPlayer();
	}
}
