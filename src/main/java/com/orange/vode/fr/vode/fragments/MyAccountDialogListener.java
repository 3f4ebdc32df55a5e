/*
 * DialogCallback implementation that keeps a reference to the DialogMyAccountFragment it was
 * created for.
 */
package com.orange.vode.fr.vode.fragments;

import com.android.toolbox.listeners.DialogCallback;

class MyAccountDialogListener implements DialogCallback {
	final DialogMyAccountFragment dialogFragment;

	MyAccountDialogListener(DialogMyAccountFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}
}
