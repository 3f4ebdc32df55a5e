/*
 * Dialog result listener that holds the target fragment and does nothing when a result arrives,
 * whatever the item.
 */
package com.orange.vode.fr.vode.fragments;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogResultListener;

class TargetDismissListener implements DialogResultListener {
	final DialogTargetFragment targetFragment;

	TargetDismissListener(DialogTargetFragment targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void onDialogResult(DialogFragment fragment, int item) {
	}
}
