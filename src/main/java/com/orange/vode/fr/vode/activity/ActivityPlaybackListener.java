package com.orange.vode.fr.vode.activity;

import com.android.toolbox.listener.PlaybackListener;

/**
 * Runs the playback work of an activity's broadcasts while the activity is resumed
 * (registered in onResume, unregistered in onPause); work handed in meanwhile is dropped.
 */
class ActivityPlaybackListener extends PlaybackListener {

    final AbstractActivity activity;
    private boolean registered;

    ActivityPlaybackListener(AbstractActivity abstractActivity) {
        activity = abstractActivity;
    }

    @Override
    public void register() {
        registered = true;
    }

    @Override
    public void unregister() {
        registered = false;
    }

    @Override
    public void postTask(Runnable task) {
        if (registered) {
            super.postTask(task);
        }
    }

    @Override
    public void postDelayed(Runnable task, long delayMillis) {
        if (registered) {
            super.postDelayed(task, delayMillis);
        }
    }
}
