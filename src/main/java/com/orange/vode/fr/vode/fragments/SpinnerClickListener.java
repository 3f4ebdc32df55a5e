/*
 * Dialog click handler that copies the chosen index into ListVideoFragment.filter and then closes
 * the dialog.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.DialogInterface;

/**
 * Stores the filter chosen in the spinner dialog.
 */
class SpinnerClickListener implements DialogInterface.OnClickListener {
    final ListVideoFragment fragment;

    SpinnerClickListener(ListVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog,
			int which) {
        com.android.toolbox.Logger.debug(ListVideoFragment.TAG, "onclick spinner : " + which);
        // Index 0 leaves the current filter untouched; any other index, for example 2, becomes the
        // filter. The dialog closes either way.
        if (which != 0) {
            fragment.filter = which;
        }
        dialog.dismiss();
	}
}
