/*
 * Wraps one call to updateVideoAspect on the given HSSPlayerActivity so that it can be handed
 * around as a Runnable.
 */
package com.orange.vode.fr.vode.activity;

class PlayerTaskRunnable implements Runnable {

    final HSSPlayerActivity activity;

    PlayerTaskRunnable(final HSSPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateVideoAspect();
    }
}
