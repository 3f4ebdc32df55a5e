/*
 * Whatever button closed the dialog, sets the owner's loginStep to -1 and passes the owner's
 * requestCode to the navigator's onStateChanged.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class CancelLoginListener implements DialogListener {

	final SessionManager owner;

	CancelLoginListener(SessionManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		owner.loginStep = -1;
		owner.navigator.onStateChanged(owner.requestCode);
	}

}
