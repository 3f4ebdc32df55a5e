/*
 * Handles the result of a bookmark add request. Either way the loading indicator is hidden;
 * success refreshes the favourite menu entry, and a failure shows a network warning.
 */
package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.async.ItemCallback;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * The current article was bookmarked: the menu now offers to remove it.
 */
class BookmarkAddCallback implements ItemCallback {

    final MainActivity activity;

    BookmarkAddCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void onItemLoaded(VodItem item) {
        activity.hideLoading();
        activity.updateFavoriteMenu();
    }

    @Override
    public void onMessage(String message) {
        activity.hideLoading();
        // The server's message text is not shown; the warning is always the fixed bad-network
        // string.
        activity.showWarning(activity.getString(R.string.error_bad_network));
    }
}
