/*
 * Runnable posted when discovery finds no device. It shows the prepared error dialog through the
 * owner's navigator, on the back stack with full animation.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

class ShowLiveboxErrorDialogTask implements Runnable {

	final RentOnTvDiscoveryListener discovery;
	final Fragment dialog;

	ShowLiveboxErrorDialogTask(RentOnTvDiscoveryListener discovery,
			Fragment dialog) {
		this.discovery = discovery;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		discovery.owner.navigator.showFragment(dialog, true, true, false);
	}

}
