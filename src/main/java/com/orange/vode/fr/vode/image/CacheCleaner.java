package com.orange.vode.fr.vode.image;

import java.io.File;

/**
 * Deletes, off the UI thread, the images of ImageManager's disk cache that have not been written
 * for a week, so the cache does not grow for ever.
 */
class CacheCleaner extends Thread {
    static final long MAX_AGE_MS = 7L * 24 * 3600 * 1000;
    final ImageManager owner;

    CacheCleaner(ImageManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        File[] files = owner.cacheDir == null ? null : new File(owner.cacheDir).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE_MS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
