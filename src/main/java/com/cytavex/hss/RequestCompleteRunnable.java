package com.cytavex.hss;

import network.http.headers.HttpHeader;

/**
 * Delivers a finished request's body, content type and headers to the manager's completion
 * handling through the executor.
 */
final class RequestCompleteRunnable implements Runnable {

    final RequestListener callback;

    final PendingRequest request;

    final byte[] data;

    final String contentType;

    final HttpHeader[] extras;

    RequestCompleteRunnable(RequestListener callback, PendingRequest request, byte[] data, String contentType, HttpHeader[] extras) {
        this.callback = callback;
        this.request = request;
        this.data = data;
        this.contentType = contentType;
        this.extras = extras;
    }

    @Override
    public final void run() {
        HSSDownloadManager.handleRequestComplete(this.callback.manager, this.request, this.data, this.contentType, this.extras);
    }
}
