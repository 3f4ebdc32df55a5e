package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * Cancel on a message that forces the player to close: it closes all the same.
 */
class DialogCancelListener implements DialogDismissListener {

    final HSSPlayerActivity activity;

    DialogCancelListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.finish();
    }
}
