package com.orange.vode.fr.vode.activity;

import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.image.StreamUrlCallback;

/**
 * Lambda listener for the payment request on stream url.
 */
class PaymentCallback implements StreamUrlCallback {
	final TerminalRegistrationCallback loader;

	PaymentCallback(TerminalRegistrationCallback loader) {
		this.loader = loader;
	}

	/**
	 * A null message means the stream URL was obtained. Any other message goes to handlePlayError
	 * with code 0.
	 */
	@Override
	public void onStreamReady(String message, String url, String streamId, String lcmsUrl, String drmReference) {
		if (message == null) {
			// When HSSAgent.isEnvironmentSafe() returns true nothing plays and the payment_mode_dispo_root string
			// is shown instead.
			if (HSSAgent.isEnvironmentSafe()) {
				loader.loader.receiver.activity.showMessage(loader.loader.receiver.activity.getResources().getString(R.string.payment_mode_dispo_root));
			} else {
				loader.loader.receiver.activity.playLicensedStream(loader.article, url, streamId, lcmsUrl, loader.position);
			}
		} else {
			loader.loader.receiver.activity.handlePlayError(message, 0, null);
		}
	}
}
