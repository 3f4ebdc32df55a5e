/*
 * Lets the manager's launch of queued downloads be scheduled as a Runnable.
 */
package com.cytavex.hss;

final class QueueProcessorRunnable implements Runnable {

    final HSSDownloadManager manager;

    QueueProcessorRunnable(HSSDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.launchDownloads();
    }
}
