/*
 * Takes the result of loading the favourites list and sets FavorisFragment's views to match. A
 * non-empty list shows the list and the optional action view and hands the items to the adapter.
 * An empty list, or an error message through onMessage, shows the empty view instead. Both paths
 * hide MainActivity's loading message, but only while the fragment is added.
 */
package com.orange.vode.fr.vode.fragments;

import android.view.View;
import android.widget.Toast;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.ListMessageCallback;

import java.util.List;

class FavorisLoadCallback implements ListMessageCallback {
	final FavorisFragment favorisFragment;

	FavorisLoadCallback(FavorisFragment localFavorisFragment) {
		this.favorisFragment = localFavorisFragment;
	}

	@Override
	public void onListReady(List listReady) {
		// Nothing runs when the fragment is detached, because getActivity would return null and
		// getResources would fail.
		if (favorisFragment.isAdded()) {
			((MainActivity)favorisFragment.getActivity()).hideLoadingMessage();
			if (listReady.size() > 0) {
				favorisFragment.emptyView.setVisibility(View.GONE);
				favorisFragment.listView.setVisibility(View.VISIBLE);
				if (favorisFragment.actionView != null)
					favorisFragment.actionView.setVisibility(View.VISIBLE);
				favorisFragment.adapter.setItems(listReady);
			} else {
				favorisFragment.emptyView.setVisibility(View.VISIBLE);
				favorisFragment.listView.setVisibility(View.GONE);
				if (favorisFragment.actionView != null)
					favorisFragment.actionView.setVisibility(View.GONE);
			}
			// Checked after both the filled and the empty case, so a positive deletedCount shows a
			// toast whether or not any favourites remain; e.g. 2 is passed as the format argument
			// of x_favorites_deleted.
			if (favorisFragment.deletedCount > 0) {
				Toast.makeText(favorisFragment.getActivity(),
						favorisFragment.getResources().getString(R.string.x_favorites_deleted,favorisFragment.deletedCount),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onMessage(String message) {
		if (favorisFragment.isAdded())
			((MainActivity)favorisFragment.getActivity()).hideLoadingMessage();
		// something went wrong
		favorisFragment.emptyView.setVisibility(View.VISIBLE);
		favorisFragment.listView.setVisibility(View.GONE);
		if (favorisFragment.actionView != null)
			favorisFragment.actionView.setVisibility(View.GONE);
	}


}
