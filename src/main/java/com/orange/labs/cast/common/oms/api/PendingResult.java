package com.orange.labs.cast.common.oms.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a request to the cast device, given to its callback on the main thread once both
 * are there.
 */
public abstract class PendingResult<R> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private R result;
    private boolean done;
    private ResultCallback<? super R> callback;

    public final synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (done)
            deliver();
    }

    protected final synchronized void setResult(R result) {
        this.result = result;
        done = true;
        if (callback != null)
            deliver();
    }

    private void deliver() {
        final ResultCallback<? super R> target = callback;
        final R value = result;
        callback = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onResult(value);
            }
        });
    }
}
