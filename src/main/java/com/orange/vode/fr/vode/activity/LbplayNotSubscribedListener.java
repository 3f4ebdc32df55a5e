package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * Closes the "pass not subscribed" notice; it only informs, so nothing follows.
 */
class LbplayNotSubscribedListener implements DialogDismissListener {

    final MainActivity activity;

    LbplayNotSubscribedListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
    }
}
