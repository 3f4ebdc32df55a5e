/*
 * Dialog result listener that, whatever item the dialog returns, asks the target fragment's
 * controller to play the stored gift's id, with null as the first argument.
 */
package com.orange.vode.fr.vode.fragments;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogResultListener;
import com.orange.vode.fr.vode.model.GiftRecord;

class TargetConfirmListener implements DialogResultListener {
	final DialogTargetFragment targetFragment;
	final GiftRecord videoInfo;

	TargetConfirmListener(DialogTargetFragment targetFragment, GiftRecord videoInfo) {
		this.targetFragment = targetFragment;
		this.videoInfo = videoInfo;
	}

	@Override
	public void onDialogResult(DialogFragment fragment, int item) {
		targetFragment.targetController.play(null,
				videoInfo.getGiftId());
	}
}
