package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * Cancel on the "download the TV app" dialog: the app no longer goes back to the TV app.
 */
class OtvpCancelListener implements DialogDismissListener {

    final MainActivity activity;

    OtvpCancelListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.launchedFromOtvp = false;
    }
}
