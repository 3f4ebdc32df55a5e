package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * The user refuses to watch over mobile data: the player closes.
 */
class MobileDataCancelListener implements DialogDismissListener {

    final HSSPlayerActivity activity;

    MobileDataCancelListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.exitPlayer();
    }
}
