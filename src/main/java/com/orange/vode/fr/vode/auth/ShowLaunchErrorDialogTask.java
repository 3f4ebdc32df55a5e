/*
 * Runnable posted for response code -1. It shows the prepared launch-error dialog through the
 * owner's navigator, on the back stack with full animation.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

class ShowLaunchErrorDialogTask implements Runnable {

	final RentOnTvDiscoveryListener discovery;
	final Fragment dialog;

	ShowLaunchErrorDialogTask(RentOnTvDiscoveryListener discovery,
			Fragment dialog) {
		this.discovery = discovery;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		discovery.owner.navigator.showFragment(dialog, true, true, false);
	}

}
