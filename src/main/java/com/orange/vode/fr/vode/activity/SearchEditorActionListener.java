/*
 * Runs a search when the keyboard submits the field, either through the search or done action or
 * through an Enter key press.
 */
package com.orange.vode.fr.vode.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key runs the search on the typed text.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final MainActivity activity;

    SearchEditorActionListener(MainActivity main) {
        activity = main;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For a raw key, only the Enter key-down counts, so the matching key-up does not search
        // again. The event can be null for IME actions.
        boolean search = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        if (search) {
            activity.search(v.getText().toString());
        }
        // Returning true marks the action as handled; other actions fall through to default
        // handling.
        return search;
    }
}
