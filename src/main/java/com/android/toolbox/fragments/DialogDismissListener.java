package com.android.toolbox.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Told that a dialog was dismissed, and with which button. It is a DialogListener too, so a
 * dialog hands its button results to either kind.
 */
public interface DialogDismissListener extends DialogListener {
    void onDialogDismissed(DialogFragment dialog, int which);

    @Override
    default void onDialogResult(DialogFragment dialog, int which) {
        onDialogDismissed(dialog, which);
    }
}
