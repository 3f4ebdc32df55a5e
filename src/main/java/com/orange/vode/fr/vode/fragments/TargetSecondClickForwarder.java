/*
 * Click listener that turns a click on any view into performClick on the fragment's
 * secondTargetView, so that view's handler runs.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;

class TargetSecondClickForwarder implements View.OnClickListener {
	final DialogTargetFragment targetFragment;

	TargetSecondClickForwarder(DialogTargetFragment targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void onClick(View v) {
		targetFragment.secondTargetView.performClick();
	}
}
