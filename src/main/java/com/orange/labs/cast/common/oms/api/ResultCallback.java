package com.orange.labs.cast.common.oms.api;

/**
 * Receives the result of a {@link PendingResult}, on the main thread.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
