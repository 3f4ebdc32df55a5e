/*
 * Ends the player's cast chain. A failed terminal registration is reported through handlePlayError
 * with code 2. A success casts the stream with the URL, article, custom data and position captured
 * by the PlayerModelCallback parent.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.image.PurchaseListener;

/**
 * play article params callback (for articles)
 */
class PlayerRegisterCallback implements PurchaseListener {
	final PlayerModelCallback parent;

	PlayerRegisterCallback(PlayerModelCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onTerminalRegisterFailed(String message) {
		Logger.error("onRegisterTerminalFailed " + message);
		parent.activity.handlePlayError(message, 2, null);
	}

	@Override
	public void onTerminalRegisterSuccess() {
		Logger.info("onRegisterTerminalSuccess");
		parent.activity.castStream(parent.streamUrl, parent.article, parent.customData, parent.position);
	}

}
