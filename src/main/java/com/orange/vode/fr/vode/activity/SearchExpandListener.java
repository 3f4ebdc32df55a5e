/*
 * Keeps the search field in step with the toolbar's search item: expanding focuses the field, and
 * collapsing clears both the field and the stored search text.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Opening the search focuses its field; closing it empties the field.
 */
class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

    final MainActivity activity;

    SearchExpandListener(MainActivity main) {
        activity = main;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.searchEditText.requestFocus();
        // Returning true lets the item go ahead and expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.searchEditText.setText("");
        // Clearing searchText too means that typing the same words after reopening asks
        // SearchTextWatcher for completions again.
        activity.searchText = "";
        return true;
    }
}
