/*
 * Submits the credentials typed into the tabbed connection fragment: it sets loginStep to 0,
 * builds the login, password and keep-connected list, and sends it to the owner's navigator with
 * userWillingIt true.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;
import com.orange.vode.fr.vode.fragments.ConnexionForTabsFragment;

import java.util.ArrayList;
import java.util.List;

class ConnexionTabsDialogListener implements DialogListener {

    final SessionManager owner;
    final ConnexionForTabsFragment spf;

    ConnexionTabsDialogListener(SessionManager owner, ConnexionForTabsFragment spf) {
        this.owner = owner;
        this.spf = spf;
    }

    @Override
    public void onDialogResult(DialogFragment df, int button_id) {
        owner.loginStep = 0;
        // This overwrites requestCode before the call below, so this submission always carries 4,
        // whatever code the owner held before.
        owner.requestCode = 4;
        List<String> creds = new ArrayList<String>();
        creds.add(spf.getLogin());
        creds.add(spf.getPassword());
        creds.add(spf.getKeepConnected().toString());
        owner.navigator.submitCredentials(creds, owner.requestCode, true);
    }

}
