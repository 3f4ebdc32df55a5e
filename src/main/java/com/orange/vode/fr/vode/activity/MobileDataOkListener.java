package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * The user accepts to watch over mobile data: playback goes on.
 */
class MobileDataOkListener implements DialogDismissListener {

    final HSSPlayerActivity activity;

    MobileDataOkListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.togglePlayback();
    }
}
