package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * A tap on the controls area hides them when shown, and shows them for 3 seconds otherwise.
 */
class ControlsClickListener implements View.OnClickListener {

    final HSSPlayerActivity activity;

    ControlsClickListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onClick(View v) {
        if (activity.controlsVisible) {
            activity.hideControls();
        } else {
            activity.showControls(3000);
        }
    }
}
