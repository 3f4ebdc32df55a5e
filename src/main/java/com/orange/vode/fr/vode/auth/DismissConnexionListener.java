/*
 * Dismissing the connection dialog sets loginStep to -1 and requestCode to 4, then submits a null
 * credential list with userWillingIt false.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class DismissConnexionListener implements DialogListener {

    final SessionManager owner;

    DismissConnexionListener(SessionManager owner) {
        this.owner = owner;
    }
    @Override
    public void onDialogResult(DialogFragment df, int button_id) {
        owner.loginStep = -1;
        owner.requestCode = 4;
        owner.navigator.submitCredentials(null, owner.requestCode, false);
    }
}
