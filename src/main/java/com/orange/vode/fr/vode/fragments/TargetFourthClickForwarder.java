/*
 * Click listener that turns a click on any view into performClick on the fragment's
 * fourthTargetView, so that view's own handler runs.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;

class TargetFourthClickForwarder implements View.OnClickListener {
	final DialogTargetFragment targetFragment;

	TargetFourthClickForwarder(DialogTargetFragment targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void onClick(View v) {
		targetFragment.fourthTargetView.performClick();
	}
}
