/*
 * Receives the outcome of a category load for ListVideoFragment. On error it hides both loading
 * indicators, passes null to the adapter and may show a dialog. On success it clears the loading
 * flag, hands the content to displayVideos and records that a list has loaded once.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.CategoryCallback;
import com.orange.vode.fr.vode.model.Content;

import java.util.List;

class VideoListCallback implements CategoryCallback {
	final ListVideoFragment fragment;

    VideoListCallback(ListVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(String message) {
		// Both callbacks do nothing once the fragment is detached, since getActivity would then
		// have no MainActivity to cast.
		if (fragment.isAdded()) {
            // loadingView and adapter may not exist yet, hence the null checks before each is
            // touched.
            if (fragment.loadingView != null)
                fragment.loadingView.setVisibility(View.GONE);
            if (fragment.adapter != null)
                fragment.adapter.setVideos(null);
            // there was an error retrieving or parsing the data
            ((MainActivity) fragment.getActivity())
                    .hideLoadingMessage();
            // A null or empty message hides the loaders silently, with no dialog.
            if (message != null && message.length() > 0) {
                ((MainActivity) fragment.getActivity())
                        .showErrorDialog(
                                fragment.getString(R.string.error_popup_title),
                                message, null);
            }
		}
	}

	@Override
	public void onCategoriesLoaded(List content, Content currentCategory) {
		if (fragment.isAdded()) {
            // loading is cleared before displayVideos runs, so that method already sees the load
            // as finished.
            fragment.loading = false;
			com.android.toolbox.Logger.debug("category:" + currentCategory + " filter:" + fragment.filter);
            fragment.displayVideos(content, false);
			// remember that a first list has been loaded
			if (!fragment.loadedOnce) {
				fragment.loadedOnce = true;
			}
		}
	}
}
