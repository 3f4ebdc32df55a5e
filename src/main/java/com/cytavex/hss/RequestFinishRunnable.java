/*
 * Lets the manager's request-started handler be scheduled for one request on an executor.
 */
package com.cytavex.hss;

final class RequestFinishRunnable implements Runnable {
    final RequestListener callback;
    final PendingRequest request;
    final String url;

    RequestFinishRunnable(RequestListener callback, PendingRequest request, String url) {
        this.callback = callback;
        this.request = request;
        this.url = url;
    }

    @Override
    public final void run() {
        // Only the request is passed on to the manager.
        HSSDownloadManager.onRequestStarted(this.callback.manager, this.request);
    }
}
