/*
 * Matches chunk results to the manager's pending play requests by request id. Each callback
 * removes the request under the map lock and schedules a success or failure runnable on the
 * manager's executor. Because both paths remove the entry, only the first result for an id is
 * delivered and any later one is dropped.
 */
package com.cytavex.hss;

import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.hss.listener.ChunkListener;

final class ResponseCallback implements ChunkListener {

    final HSSDownloadManager manager;

    ResponseCallback(HSSDownloadManager manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; this builds the same callback as the one-argument form.
     */
    ResponseCallback(HSSDownloadManager manager, byte marker) {
        this(manager);
    }

    @Override
    public final void onDataReceived(int requestId, byte[] data, String text) {
        synchronized(this.manager.pendingPlayRequests) {
            PendingRequest request = this.manager.pendingPlayRequests.remove(requestId);
            if (request != null) {
                // The task is queued while the lock is still held, but it runs later on the
                // executor, not inside the lock.
                this.manager.executor.execute(new ResponseSuccessRunnable(this, request, data, text));
            }
        }

    }

    @Override
    public final void onPartReceived(int requestId, ErrorInfo error) {
        synchronized(this.manager.pendingPlayRequests) {
            PendingRequest request = this.manager.pendingPlayRequests.remove(requestId);
            if (request != null) {
                // The error information is forwarded unchanged to the manager's failure handler.
                this.manager.executor.execute(new ResponseErrorRunnable(this, request, error));
            }
        }

    }
}
