package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * The cross of the search field empties it.
 */
class SearchTextDeleteListener implements View.OnClickListener {

    final MainActivity activity;

    SearchTextDeleteListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(View view) {
        activity.searchEditText.setText("");
        activity.searchText = "";
    }
}
