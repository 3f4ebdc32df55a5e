package com.orange.vode.fr.vode.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.orange.vode.fr.vode.async.CatalogCache;

/**
 * Asks for completion words as the search text changes (from 3 letters); they come back through
 * onListProgress.
 */
class SearchTextWatcher implements TextWatcher {

    static final int MIN_COMPLETION_LENGTH = 3;

    final MainActivity activity;

    SearchTextWatcher(MainActivity main) {
        activity = main;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // Suggestions picked from the list set the same text again: no new request then.
        if (!text.equals(activity.searchText) && text.length() >= MIN_COMPLETION_LENGTH) {
            activity.searchText = text;
            CatalogCache.getInstance().loadCategoryTree(activity, text, activity);
        }
    }
}
