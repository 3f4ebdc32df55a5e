package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * The age badge has been shown for 5 seconds: it goes away and playback starts, with the
 * position reports.
 */
class CsaTimeoutRunnable implements Runnable {

    final HSSPlayerActivity activity;

    CsaTimeoutRunnable(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void run() {
        activity.csaView.setVisibility(View.GONE);
        if (activity.player != null) {
            activity.spinner.setVisibility(View.VISIBLE);
            activity.player.start2();
            activity.showControls();
            activity.handler.sendEmptyMessage(3);
        }
    }
}
