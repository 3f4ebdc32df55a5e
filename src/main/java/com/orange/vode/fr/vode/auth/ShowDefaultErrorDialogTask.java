/*
 * Runnable that RentOnTvDiscoveryListener posts for an unlisted response code. It shows the
 * prepared dialog through the navigator, added to the back stack with full animation.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

class ShowDefaultErrorDialogTask implements Runnable {

	final RentOnTvDiscoveryListener discovery;
	final Fragment dialog;

	ShowDefaultErrorDialogTask(RentOnTvDiscoveryListener discovery,
			Fragment dialog) {
		this.discovery = discovery;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		discovery.owner.navigator.showFragment(dialog, true, true, false);
	}

}
