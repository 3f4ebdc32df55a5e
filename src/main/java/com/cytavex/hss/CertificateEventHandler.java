/*
 * Reacts to result events from a callback by walking the manager's active downloads and acting on
 * those with a visible notification and visibility 2. Event 3 hands each such download back to the
 * manager for its next step. Event 4 records a failure carrying a certificate error message. Any
 * other event code does nothing.
 */
package com.cytavex.hss;

import java.util.List;

final class CertificateEventHandler implements ResultCallback {

    final HSSDownloadManager manager;

    CertificateEventHandler(HSSDownloadManager manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; this constructor builds the same handler as the one-argument
     * form.
     */
    CertificateEventHandler(HSSDownloadManager manager, byte marker) {
        this(manager);
    }

    @Override
    public final void onResult(int event, Object result) {
        if (event == 3) {
            for (DownloadItem download : (List<DownloadItem>) this.manager.getActiveDownloads()) {
                if (download.isNotificationVisible() && download.getVisibility() == 2) {
                    this.manager.submitStep(download);
                }
            }
        } else if (event == 4) {
            for (DownloadItem download : (List<DownloadItem>) this.manager.getActiveDownloads()) {
                if (download.isNotificationVisible() && download.getVisibility() == 2) {
                    // Codes 8 and 15 and the message go to the manager together, so each matching
                    // download is marked failed with the same error.
                    this.manager.addFailure(download, 8L, 15, "Could not get drm certificates");
                }
            }
        }

    }
}
