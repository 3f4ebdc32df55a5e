package com.orange.vode.fr.vode.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * ImageManager's memory cache of bitmaps by URL, its size counted in kilobytes.
 */
class ImageLruCache extends LruCache {
    final ImageManager owner;

    ImageLruCache(ImageManager owner, int maxKilobytes) {
        super(maxKilobytes);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return Math.max(1, ((Bitmap) value).getByteCount() / 1024);
    }
}
