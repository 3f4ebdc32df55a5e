package com.cytavex.hss;

import android.os.Looper;

final class DownloadLooperThread extends Thread {

    final HSSDownloadManager manager;

    DownloadLooperThread(HSSDownloadManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Prepare must come first so the new handler binds to this thread's looper.
        Looper.prepare();
        // Assigned before the notify so the woken thread sees it.
        this.manager.handler = new DownloadHandler(this);
        // Wake up whoever is waiting for the handler to be ready
        synchronized(this.manager.downloadThread) {
            this.manager.downloadThread.notify();
        }

        Looper.loop();
    }
}
