package com.orange.vode.fr.vode.activity;

/**
 * Starts the player once its surface exists.
 */
class StartPlayerRunnable implements Runnable {

    final HSSPlayerActivity activity;

    StartPlayerRunnable(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void run() {
        activity.startPlayer();
    }
}
