package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;
import com.orange.vode.fr.vode.fragments.DialogMyAccountFragment;

import java.util.ArrayList;
import java.util.List;

class MyAccountDialogListener implements DialogListener {

	final SessionManager owner;
	final DialogMyAccountFragment spf;

	MyAccountDialogListener(SessionManager owner, DialogMyAccountFragment spf) {
		this.owner = owner;
		this.spf = spf;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		// Step 10 submits a one-item list holding only the password, with the owner's current
		// requestCode.
		owner.loginStep = 10;
		List<String> creds = new ArrayList<String>();
		// toString is called on the getter's result, so a null password throws here.
		creds.add(spf.getPassword().toString());
		owner.navigator.submitCredentials(creds, owner.requestCode, true);
	}

}
