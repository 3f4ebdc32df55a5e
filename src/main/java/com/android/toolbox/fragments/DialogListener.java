package com.android.toolbox.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Told which button closed a dialog.
 */
public interface DialogListener {
    void onDialogResult(DialogFragment dialog, int which);
}
