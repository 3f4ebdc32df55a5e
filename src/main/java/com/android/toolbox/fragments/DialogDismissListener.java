package com.android.toolbox.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Told that a dialog was dismissed, and with which button.
 */
public interface DialogDismissListener {
    void onDialogDismissed(DialogFragment dialog, int which);
}
