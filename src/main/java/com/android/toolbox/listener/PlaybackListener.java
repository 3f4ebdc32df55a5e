package com.android.toolbox.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives playback events for a screen between register() and unregister(), and runs the work
 * they start on the main thread.
 */
public abstract class PlaybackListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void register();

    public abstract void unregister();

    public void postTask(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
