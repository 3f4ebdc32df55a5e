/*
 * Retries the connection without credentials: it sets loginStep to 0 and requestCode to 4, then
 * submits a null list with userWillingIt false.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class ConnexionRetryListener implements DialogListener {

	final SessionManager owner;

	ConnexionRetryListener(SessionManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		owner.loginStep = 0;
		// requestCode is set before the call, so the submission carries 4.
		owner.requestCode = 4;
		owner.navigator.submitCredentials(null, owner.requestCode, false);
	}

}
