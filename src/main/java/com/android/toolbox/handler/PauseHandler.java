package com.android.toolbox.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread handler that holds its messages and posted runnables while its screen is paused,
 * so none of them touches the screen after onPause; resume() delivers the held ones in order.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> held = new ArrayList<Message>();
    private boolean paused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Asked for each message that arrives while paused: true holds it for resume(), false drops it.
     */
    protected abstract boolean shouldHandleMessage(Message msg);

    /**
     * Handles a message (not a posted runnable) while not paused.
     */
    protected abstract void onMessageProcessed(Message msg);

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!held.isEmpty()) {
            sendMessage(held.remove(0));
        }
    }

    /**
     * Posts the runnable; like every message, it waits while the handler is paused.
     */
    public final boolean postSafe(Runnable runnable) {
        return post(runnable);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (!paused) {
            super.dispatchMessage(msg);
        } else if (shouldHandleMessage(msg)) {
            // The looper recycles msg once this returns, so a copy is held.
            held.add(Message.obtain(msg));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        onMessageProcessed(msg);
    }
}
