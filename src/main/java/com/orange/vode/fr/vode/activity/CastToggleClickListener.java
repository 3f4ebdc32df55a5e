/*
 * Holds the cast controller activity it was built with and calls that activity's track toggle on
 * each click, without checking which view was clicked.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * Delegates the click to toggleVostfrTracks.
 */
class CastToggleClickListener implements View.OnClickListener {

    final VODECastControllerActivity activity;

    CastToggleClickListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void onClick(View v) {
        activity.toggleVostfrTracks();
    }
}
