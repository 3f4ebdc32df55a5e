package com.orange.vode.fr.vode.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A completion word picked from the list is searched at once.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    SearchItemClickListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.search(String.valueOf(parent.getItemAtPosition(position)));
    }
}
