/*
 * Delivers a successful play response to the manager's completion handler when run, for example on
 * the executor.
 */
package com.cytavex.hss;

final class ResponseSuccessRunnable implements Runnable {

    final ResponseCallback callback;

    final PendingRequest request;

    final byte[] data;

    final String text;

    ResponseSuccessRunnable(ResponseCallback callback, PendingRequest request, byte[] data, String text) {
        this.callback = callback;
        this.request = request;
        this.data = data;
        this.text = text;
    }

    @Override
    public final void run() {
        // The text takes the content-type position, and there are no headers, so null is passed.
        HSSDownloadManager.onRequestCompleted(this.callback.manager, this.request, this.data, this.text, null);
    }
}
