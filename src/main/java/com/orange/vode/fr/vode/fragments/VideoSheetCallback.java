/*
 * Stores the loaded item on VideoSheetFragment and asks the activity to rebuild its options menu;
 * errors are ignored.
 */
package com.orange.vode.fr.vode.fragments;

import android.support.v7.app.AppCompatActivity;

import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.model.VodItem;

class VideoSheetCallback implements ItemErrorCallback {
	final VideoSheetFragment fragment;

    VideoSheetCallback(VideoSheetFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemReady(VodItem item) {
		// video is set before the menu is invalidated, so the rebuilt menu can read it.
		fragment.video = item;
		((AppCompatActivity) fragment.getActivity()).supportInvalidateOptionsMenu();
	}

	@Override
	public void onError(String error) {
	}
}
