/*
 * Turns the connection dialog's result into a credential submission: it sets the owner's loginStep
 * to 0, then sends the login, password and keep-connected text, in that order, with the owner's
 * current requestCode and userWillingIt true.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;
import com.orange.vode.fr.vode.fragments.DialogConnexionFragment;

import java.util.ArrayList;
import java.util.List;

class ConnexionDialogListener implements DialogListener {

	final SessionManager owner;
	final DialogConnexionFragment spf;

	ConnexionDialogListener(SessionManager owner, DialogConnexionFragment spf) {
		this.owner = owner;
		this.spf = spf;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		owner.loginStep = 0;
		List<String> creds = new ArrayList<String>();
		creds.add(spf.getLogin());
		creds.add(spf.getPassword());
		creds.add(spf.getKeepConnected().toString());
		owner.navigator.submitCredentials(creds, owner.requestCode, true);
	}

}
