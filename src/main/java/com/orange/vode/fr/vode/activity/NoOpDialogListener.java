package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * Lambda empty listener. No retry behavior is wanted.
 */
class NoOpDialogListener implements DialogDismissListener {
	/**
	 * Dismissing a dialog with this listener never triggers a retry, unlike ConfirmDialogListener.
	 */
	final AbstractActivity activity;

	NoOpDialogListener(AbstractActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogDismissed(DialogFragment dialog, int which) {
		// no op
	}
}
