package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.image.PurchaseListener;

/**
 * play article params callback (for articles)
 */
class CastRegisterCallback implements PurchaseListener {
	final CastModelCallback parent;

	CastRegisterCallback(CastModelCallback parent) {
		this.parent = parent;
	}

	/**
	 * As with a failed model lookup, this stops the animation and reports with code 2.
	 */
	@Override
	public void onTerminalRegisterFailed(String message) {
		Logger.error("onRegisterTerminalFailed " + message);

		// stop cast loading cursor
		parent.parent.button.stopAnimating();

		parent.parent.activity.handlePlayError(message, 2, null);
	}

	/**
	 * The route is selected only here, after the terminal is registered. A failure leaves it
	 * unselected.
	 */
	@Override
	public void onTerminalRegisterSuccess() {
		Logger.info("onRegisterTerminalSuccess");

		// stop cast loading cursor
		parent.parent.button.stopAnimating();

		// force route selection
		parent.parent.activity.mediaRouter.selectRoute(parent.route);
	}
}
