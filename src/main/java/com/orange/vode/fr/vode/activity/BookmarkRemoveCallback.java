/*
 * Handles the result of a bookmark removal. Either way the loading is hidden; the returned list is
 * ignored and only the favourite menu is refreshed, and a failure shows the delete error.
 */
package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.async.ListTextCallback;

import java.util.List;

/**
 * The current article's bookmark was removed: the menu now offers to add it.
 */
class BookmarkRemoveCallback implements ListTextCallback {

    final MainActivity activity;

    BookmarkRemoveCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void onListText(List items) {
        activity.hideLoading();
        activity.updateFavoriteMenu();
    }

    @Override
    public void onMessage(String message) {
        activity.hideLoading();
        // The incoming message is replaced by the fixed delete-favourites string.
        activity.showWarning(activity.getString(R.string.delete_favorites_error));
    }
}
