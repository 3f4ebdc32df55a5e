/*
 * Click listener that turns a click on any view into performClick on the fragment's
 * firstTargetView, which runs that view's handler.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;

class TargetPlayClickForwarder implements View.OnClickListener {
	final DialogTargetFragment targetFragment;

	TargetPlayClickForwarder(DialogTargetFragment targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void onClick(View v) {
		targetFragment.firstTargetView.performClick();
	}
}
