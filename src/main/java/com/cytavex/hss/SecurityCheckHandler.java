/*
 * Turns the results of security steps into actions on the manager's active downloads. A connection
 * result advances or fails each download that lacks flag 1. An enable result depends on whether
 * the security manager can send, and advances or fails each download with a visible notification.
 */
package com.cytavex.hss;

import java.util.List;

final class SecurityCheckHandler implements StateListener {

    final HSSDownloadManager manager;

    SecurityCheckHandler(HSSDownloadManager manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; this builds the same handler as the one-argument form.
     */
    SecurityCheckHandler(HSSDownloadManager manager, byte marker) {
        this(manager);
    }

    @Override
    public final void setConnected(boolean success) {
        for (DownloadItem download : (List<DownloadItem>) this.manager.getActiveDownloads()) {
            // Downloads that already have flag 1 are skipped and left as they are.
            if (!download.hasFlag(1L)) {
                if (success) {
                    this.manager.submitStep(download);
                    continue;
                }
                // A failed connection marks each unflagged download with codes 12 and 17.
                this.manager.addFailure(download, 12L, 17, "could not get server public key");
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The enabled argument is not read; the choice depends only on the security manager's
        // canSend result at the time of the call.
        if (SecurityManager.getInstance().canSend()) {
            for (DownloadItem download : (List<DownloadItem>) this.manager.getActiveDownloads()) {
                if (download.isNotificationVisible()) {
                    this.manager.submitStep(download);
                }
            }
        } else {
            for (DownloadItem download : (List<DownloadItem>) this.manager.getActiveDownloads()) {
                if (download.isNotificationVisible()) {
                    // Codes 8 and 16 mark the fingerprint failure on every visible download.
                    this.manager.addFailure(download, 8L, 16, "Could not send fingerprint or fingerprint not accepted");
                }
            }
        }

    }
}
