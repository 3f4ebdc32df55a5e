/*
 * Runnable posted when the play request or its parsing throws. It shows the prepared error dialog
 * through the navigator, on the back stack with full animation.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

class ShowExceptionErrorDialogTask implements Runnable {

	final RentOnTvDiscoveryListener discovery;
	final Fragment dialog;

	ShowExceptionErrorDialogTask(RentOnTvDiscoveryListener discovery,
			Fragment dialog) {
		this.discovery = discovery;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		discovery.owner.navigator.showFragment(dialog, true, true, false);
	}

}
