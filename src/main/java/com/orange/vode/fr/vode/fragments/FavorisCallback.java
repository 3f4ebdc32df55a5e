/*
 * Completion callback for a favorites request run for FavorisFragment. A message means failure:
 * the loading message is hidden and a warning is shown. A list means success: the favorites count
 * is reset from it, the grid's checkboxes are hidden and unchecked, the checked items are emptied,
 * and trash mode is switched off.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;
import android.widget.CheckBox;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.ListTextCallback;

import java.util.ArrayList;
import java.util.List;

class FavorisCallback implements ListTextCallback {
	final FavorisFragment fragment;

    FavorisCallback(FavorisFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Shows an error when the favorites could not be deleted.
	 */
	@Override
	public void onMessage(String message) {
		// The isAdded check keeps getActivity and getResources from being used after the fragment
		// is detached, when there is no MainActivity to cast.
		if (fragment.isAdded()) {
            ((MainActivity) fragment.getActivity()).hideLoadingMessage();
			((MainActivity) fragment.getActivity())
                    .showWarning(fragment.getResources().getString(
                            R.string.delete_favorites_error));
		}
	}

	/**
	 * Unchecks every item and leaves the trash mode.
	 */
	@Override
	public void onListText(List list) {
        // The returned list's size becomes the new count, so an empty list sets it to zero.
        fragment.favoritesCount = list.size();

		// on decoche tous les boutons
		for (int i = 0; i < fragment.gridView.getChildCount(); i++) {
			View v = fragment.gridView.getChildAt(i);
			CheckBox cb = (CheckBox) v.findViewById(R.id.video_checked);
			cb.setVisibility(View.GONE);
			cb.setChecked(false);
		}
        fragment.adapter.setCheckedItems(new ArrayList());
        fragment.refreshView();
        // trashMode is cleared after the refresh, and updateButtonText receives the new false
        // value, so the button text matches normal mode.
        fragment.trashMode = false;
        fragment.updateButtonText(fragment.trashMode);
	}
}
