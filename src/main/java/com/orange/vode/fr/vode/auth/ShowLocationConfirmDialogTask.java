/*
 * Runnable posted for response code 0 on the location path. It shows the prepared confirmation
 * dialog through the navigator, on the back stack with full animation.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

class ShowLocationConfirmDialogTask implements Runnable {

	final RentOnTvDiscoveryListener discovery;
	final Fragment dialog;

	ShowLocationConfirmDialogTask(RentOnTvDiscoveryListener discovery,
			Fragment dialog) {
		this.discovery = discovery;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		discovery.owner.navigator.showFragment(dialog, true, true, false);
	}

}
