package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * OK on a player message (error, expired rights): the player closes.
 */
class DialogOkListener implements DialogDismissListener {

    final HSSPlayerActivity activity;

    DialogOkListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.finish();
    }
}
