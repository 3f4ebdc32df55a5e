/*
 * Carries one progress report for a pending request, so the manager's progress handler can run
 * later, for example on an executor, with the values captured when the report arrived.
 */
package com.cytavex.hss;

final class ProgressUpdateRunnable implements Runnable {

    final RequestListener callback;

    final PendingRequest request;

    final long downloaded;

    final long total;

    ProgressUpdateRunnable(RequestListener callback, PendingRequest request, long downloaded, long total) {
        this.callback = callback;
        this.request = request;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public final void run() {
        // The manager is reached through the listener that created this runnable.
        HSSDownloadManager.onRequestProgress(this.callback.manager, this.request, this.downloaded, this.total);
    }
}
