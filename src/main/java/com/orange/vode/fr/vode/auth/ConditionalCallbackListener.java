/*
 * Resets the owner's loginStep to -1 and reports its requestCode to the given callback instead of
 * the owner's navigator; with a null callback, a dialog result changes nothing.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class ConditionalCallbackListener implements DialogListener {

	final SessionManager owner;
	final LoginCallback callback;

	ConditionalCallbackListener(SessionManager owner, LoginCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onDialogResult(DialogFragment df, int button_id) {
		if (callback != null) {
			owner.loginStep = -1;
			callback.onStateChanged(owner.requestCode);
		}
	}

}
