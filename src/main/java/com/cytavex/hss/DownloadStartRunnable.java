/*
 * Wraps one download so that advancing it can be run later as a Runnable.
 */
package com.cytavex.hss;

final class DownloadStartRunnable implements Runnable {

    final HSSDownloadManager manager;

    final DownloadItem download;

    DownloadStartRunnable(HSSDownloadManager manager, DownloadItem download) {
        this.manager = manager;
        this.download = download;
    }

    @Override
    public final void run() {
        // The step is done by the manager; this class only carries the download to it.
        this.manager.advanceDownload(this.download);
    }
}
