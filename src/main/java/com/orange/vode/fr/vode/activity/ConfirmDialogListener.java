/*
 * Turns the dismissal of a confirm dialog into a retry. Every dismissal, whatever its which value,
 * calls the retry listener once; a null listener makes dismissal do nothing.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;

/**
 * Confirm dialog
 */
	class ConfirmDialogListener implements DialogDismissListener {
			final AbstractActivity activity;
			final OnRetryListener listener;

			ConfirmDialogListener(AbstractActivity activity, OnRetryListener listener) {
					this.activity = activity;
					this.listener = listener;
			}
			@Override
			public void onDialogDismissed(DialogFragment dialog, int which) {
					if (listener != null) {
					 listener.onRetry();
					}
			}
	}
