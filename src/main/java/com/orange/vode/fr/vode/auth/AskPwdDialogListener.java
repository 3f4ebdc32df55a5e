/*
 * Handles the password-prompt dialog's result, whichever button was pressed, by setting the
 * owner's loginStep to 12 and submitting the entered credentials through the owner's navigator
 * with its current requestCode and userWillingIt set to true.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;
import com.orange.vode.fr.vode.fragments.DialogAskPwdFragment;

import java.util.ArrayList;
import java.util.List;

class AskPwdDialogListener implements DialogListener {

	final SessionManager owner;
	final DialogAskPwdFragment spf;

	AskPwdDialogListener(SessionManager owner, DialogAskPwdFragment spf) {
		this.owner = owner;
		this.spf = spf;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		owner.loginStep = 12;
		// The list order is fixed: login, then password, then the keep-connected value as text.
		List<String> creds = new ArrayList<String>();
		creds.add(spf.getLogin());
		creds.add(spf.getPassword());
		creds.add(spf.getKeepConnected().toString());
		owner.navigator.submitCredentials(creds, owner.requestCode, true);
	}

}
