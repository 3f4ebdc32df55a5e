/*
 * Delivers a failed play request and its error information to the manager's failure handler when
 * run, for example on the executor.
 */
package com.cytavex.hss;

import com.cytavex.hss.error.ErrorInfo;

final class ResponseErrorRunnable implements Runnable {

    final ResponseCallback callback;

    final PendingRequest request;

    final ErrorInfo error;

    ResponseErrorRunnable(ResponseCallback callback, PendingRequest request, ErrorInfo error) {
        this.callback = callback;
        this.request = request;
        this.error = error;
    }

    @Override
    public final void run() {
        // This failure handler is the same one the request listener calls for network errors.
        HSSDownloadManager.onRequestFailed(this.callback.manager, this.request, this.error);
    }
}
