/*
 * Holds everything a finished network request produced, so the manager's completion handler can
 * run later off the network callback with the same data.
 */
package com.cytavex.hss;

import org.apache.http.Header;

final class RequestCompleteRunnable implements Runnable {

    final RequestListener callback;

    final PendingRequest request;

    final byte[] data;

    final String contentType;

    /**
     * These are the response headers from the network callback, passed to the manager unchanged.
     */
    final Header[] extras;

    RequestCompleteRunnable(RequestListener callback, PendingRequest request, byte[] data, String contentType, Header[] extras) {
        this.callback = callback;
        this.request = request;
        this.data = data;
        this.contentType = contentType;
        this.extras = extras;
    }

    @Override
    public final void run() {
        // The content type and headers are passed in the same order they were received.
        HSSDownloadManager.onRequestCompleted(this.callback.manager, this.request, this.data, this.contentType, this.extras);
    }
}
