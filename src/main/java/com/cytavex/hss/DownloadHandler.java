/*
 * Runs on the download looper thread and carries out manager work requested by message code. Each
 * code maps to one job: deleting a download's files, starting queued downloads, loading saved
 * downloads, reporting idle status, advancing a single download, saving, reporting progress, or
 * re-sending errors. Because every job runs on this one thread, jobs posted to the handler run one
 * at a time in the order they arrive.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.Message;

import com.cytavex.hss.state.DownloadState;
import com.cytavex.hss.state.TaggedValue;
import com.cytavex.hss.listener.DownloadEventListener;
import com.cytavex.tools.data.utils.FileUtils;

final class DownloadHandler extends Handler {

    final DownloadLooperThread thread;

    DownloadHandler(DownloadLooperThread thread) {
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message message) {
        DownloadItem download;
        switch(message.what) {
            case 100:
                download = (DownloadItem)message.obj;
                HSSLogger.error("HSSDownloadManager", "actually deleting downloaded files for download " + download.getDownloadId());
                // The files are deleted first, so the removed event below is only sent after the
                // download folder is gone.
                FileUtils.deleteRecursively(thread.manager.downloadFolder(download));
                try {
                    // The key call is made only when all libraries are present, the DRM handler is
                    // ready, and the download has a storage location with a content id. A null at
                    // any point simply skips it.
                    if (HSSLibraryManager.getInstance().hasAllLibs2() && thread.manager.agent.getDrmHandler().isReady() && download.getStorageLocation() != null && download.getStorageLocation().getContentId() != null) {
                        thread.manager.agent.getDrmHandler().setKey(download.getStorageLocation().getContentId());
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, so a DRM problem never stops the removed event
                    // from being sent.
                    e.printStackTrace();
                }
                HSSLogger.error("HSSDownloadManager", "sending removed event for download " + download.getDownloadId());
                HSSDownloadManager.dispatchState(thread.manager, download, DownloadState.REMOVED);
                break;
            case 101:
                thread.manager.launchDownloads();
                break;
            case 102:
                try {
                    HSSLogger.debug("HSSDownloadManager", "will load downloads");
                    thread.manager.loadDownloads();
                    // Loading, resetting and receiver updates run in this order, so the reset and
                    // the receiver update see the downloads that were just loaded.
                    thread.manager.resetDownloads();
                    thread.manager.updateReceivers();
                    HSSLogger.debug("HSSDownloadManager", "downloads loaded properly");
                } catch (Exception e) {
                    HSSLogger.error("HSSDownloadManager", "exception when loading downloads");
                    e.printStackTrace();
                }

                // This sits outside the try block, so downloads are marked loaded even when
                // loading threw.
                HSSDownloadManager.markDownloadsLoaded(this.thread.manager);
                return;
            case 103:
            default:
                break;
            case 104:
                // Idle status is reported only when the context is the application class and no
                // active downloads remain.
                if (this.thread.manager.context instanceof HSSApplication && this.thread.manager.activeDownloads.size() == 0) {
                    ((HSSApplication)this.thread.manager.context).onStatusChanged(false);
                }
                break;
            case 105:
                try {
                    this.thread.manager.advanceDownload((DownloadItem)message.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while advancing becomes an error event with tag 5 and the
                    // exception message, so the download is reported rather than left silently
                    // stuck.
                    HSSDownloadManager.dispatchError(this.thread.manager, (DownloadItem)message.obj, new TaggedValue(5, "Unhandled exception: " + e.getMessage()));
                }
                break;
            case 106:
                this.thread.manager.saveDownloads();
                break;
            case 107:
                download = (DownloadItem)message.obj;
                // The time is stamped before listeners are called, so they see this update's time
                // in lastProgress.
                download.lastProgress = System.currentTimeMillis();
                for (DownloadEventListener listener : this.thread.manager.getListeners()) {
                    listener.onProgress(download, download.getDownloadedBytes(), download.getTotalBytes(), download.getSpeed());
                }
                break;
            case 108:
                for (DownloadItem item : this.thread.manager.getVisibleDownloads()) {
                    try {
                        // Only downloads whose error code is 1 are dispatched again, and the error
                        // value passed is null.
                        if (item.getErrorCode() != null && item.getErrorCode().code == 1) {
                            HSSDownloadManager.dispatchError(this.thread.manager, item, null);
                        }
                    } catch (Exception e) {
                    }
                }
                // An exception on one item is swallowed, so the remaining visible downloads are
                // still checked.
                break;
        }

    }
}
