/*
 * Logs the owner out, then sets requestCode to 4 and submits a null credential list with
 * userWillingIt false. loginStep is not set here.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;

class ResetConnexionListener implements DialogListener {


    final SessionManager owner;

    ResetConnexionListener(SessionManager owner) {
        this.owner = owner;
    }
    @Override
    public void onDialogResult(DialogFragment df, int button_id) {
        owner.logout();
        owner.requestCode = 4;
        owner.navigator.submitCredentials(null, owner.requestCode, false);

    }
}
