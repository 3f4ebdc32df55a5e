package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * When the system bars come back (the user touched the screen), the player's controls show too.
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final HSSPlayerActivity activity;

    SystemUiVisibilityListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && !activity.controlsVisible) {
            activity.showControls(3000);
        }
    }
}
