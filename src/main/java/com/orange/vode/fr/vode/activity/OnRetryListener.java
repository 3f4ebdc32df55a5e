package com.orange.vode.fr.vode.activity;

/**
 * Retry listener for error handling.
 */
public interface OnRetryListener {
	/**
	 * ConfirmDialogListener calls this whenever its dialog is dismissed.
	 */
	void onRetry();
}
