/*
 * Moves the player 30 seconds back, never before the start, and stores the new position on the
 * activity.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * The player's backward button: 30 seconds back.
 */
class BackwardClickListener implements View.OnClickListener {

    final HSSPlayerActivity activity;

    BackwardClickListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onClick(View v) {
        if (activity.player != null) {
            // Example: at 12,000 ms the target is -18,000 ms, so Math.max clamps it to 0.
            long position = Math.max(0, activity.player.getCurrentPosition() - 30 * 1000);
            activity.player.seekTo(position);
            activity.currentPosition = position;
        }
        // The controls are shown for 3 seconds even when there is no player.
        activity.showControls(3000);
    }
}
