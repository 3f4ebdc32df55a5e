/*
 * Receives progress, error, completion, start and redirect callbacks from the network layer and
 * matches each one to the manager's pending request by request id. Every lookup or removal holds
 * the lock on the pending-request map, so the network threads and the manager see one consistent
 * map. Completion and error remove the request, which means each request is finished at most once.
 * Progress and start keep it pending and act only on main-file requests. Most work is handed to
 * the manager's executor, while errors and redirects call the manager directly on the calling
 * thread.
 */
package com.cytavex.hss;

import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ProgressListener;
import com.cytavex.tools.network.listeners.RedirectListener;
import com.cytavex.tools.network.listeners.ResponseListener;

import org.apache.http.Header;

final class RequestListener implements ProgressListener, RedirectListener, ResponseListener {

    final HSSDownloadManager manager;

    RequestListener(HSSDownloadManager manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; this builds the same listener as the one-argument form.
     */
    RequestListener(HSSDownloadManager manager, byte marker) {
        this(manager);
    }

    @Override
    public final int onProgress(int requestId, long downloaded, long total) {
        int result;
        PendingRequest request;
        synchronized(this.manager.pendingRequests) {
            request = this.manager.pendingRequests.get(requestId);
            if (request != null && request.type == RequestType.RequestTypeMainFile) {
                this.manager.executor.execute(new ProgressUpdateRunnable(this, request, downloaded, total));
                // The return value is the total size divided by 1000. For example, a total of
                // 2,500,000 bytes returns 2500. Unknown ids and requests that are not main files
                // return 0.
                result = (int)(total / 1000L);
            } else {
                result = 0;
            }
        }

        return result;
    }

    @Override
    public final void onRequestError(int requestId, DownloadError error, String message, byte[] data, Header[] headers) {
        HSSLogger.debug("HSSDownloadManager", "onRequestError: " + requestId);
        // Cancelled errors are ignored here, and the request is not removed from the map.
        if (error != DownloadError.CANCELLED) {
            PendingRequest request;
            synchronized(this.manager.pendingRequests) {
                request = this.manager.pendingRequests.remove(requestId);
            }

            if (request != null) {
                // A null error is reported with code -1; otherwise the enum's ordinal is used. The
                // failure handler runs on this callback thread, not on the executor.
                HSSDownloadManager.onRequestFailed(this.manager, request, new ErrorInfo(0, error != null ? error.ordinal() : -1, "Network error"));
            }
        }

    }

    @Override
    public final void onRequestComplete(int requestId, byte[] data, String contentType, Header[] headers) {
        HSSLogger.debug("HSSDownloadManager", "onRequestComplete: " + requestId);
        PendingRequest request;
        synchronized(this.manager.pendingRequests) {
            // The request is removed under the lock, so a later callback for the same id finds
            // nothing.
            request = this.manager.pendingRequests.remove(requestId);
        }

        if (request != null) {
            this.manager.executor.execute(new RequestCompleteRunnable(this, request, data, contentType, headers));
        }

    }

    @Override
    public final void onRequestStarted(int requestId, String url) {
        PendingRequest request;
        synchronized(this.manager.pendingRequests) {
            request = this.manager.pendingRequests.get(requestId);
        }

        // The request stays in the map, because it is still running after it starts.
        if (request != null && request.type == RequestType.RequestTypeMainFile) {
            this.manager.executor.execute(new RequestFinishRunnable(this, request, url));
        }

    }

    @Override
    public final boolean onRedirect(int requestId, int code, String url) {
        HSSLogger.debug("HSSDownloadManager", "on redirection possible for request " + requestId + " to url " + url);
        PendingRequest request;
        synchronized(this.manager.pendingRequests) {
            request = this.manager.pendingRequests.get(requestId);
        }

        if (request != null) {
            // The new url is recorded on the calling thread before the redirect is allowed.
            HSSDownloadManager.onRequestRedirected(request, url);
        }

        // Redirects are always allowed, whether or not the id matched a pending request.
        return true;
    }
}
