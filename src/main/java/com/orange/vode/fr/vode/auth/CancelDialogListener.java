/*
 * On any dialog result, resets the owner's loginStep to -1 and reports the owner's current
 * requestCode to its navigator through onStateChanged.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class CancelDialogListener implements DialogListener {

	final SessionManager owner;

	CancelDialogListener(SessionManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		owner.loginStep = -1;
		owner.navigator.onStateChanged(owner.requestCode);
	}

}
