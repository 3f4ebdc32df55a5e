/*
 * Loads one image in the background through ImageManager and, when done, shows it on the ImageView
 * that asked for it. The view is held weakly. The bitmap is only applied if
 * ImageManager.getLoaderTask still reports this task for that view, so a view reused for another
 * image keeps its newer request.
 */
package com.orange.vode.fr.vode.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask {

    private final WeakReference viewRef;
    final ImageManager loader;
    String url;
    private boolean animate;
    private boolean fromCache;
    private long timeStamp = 0;

    public ImageLoadTask(ImageManager caller, ImageView view, long now, boolean animate, boolean fromCache) {
        loader = caller;
        viewRef = new WeakReference(view);
        timeStamp = now;
        this.animate = animate;
        this.fromCache = fromCache;
    }

    protected Bitmap decodeBitmap(String... ids) {
        // Only the first id is used, and it is stored in url, where package code can read it.
        url = ids[0];
        return loader.loadBitmap(url, fromCache);
    }

    protected void showBitmap(Bitmap bitmap) {
        if (isCancelled()) {
            // A cancelled task drops its result, so nothing is drawn.
            bitmap = null;
        }
        if (viewRef == null) {
            return;
        }
        ImageView view = (ImageView) viewRef.get();
        final ImageLoadTask loaded = ImageManager.getLoaderTask(view);
        if (this == loaded && bitmap != null) {
            if (animate) {
                loader.setBitmap(view, bitmap);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) { return decodeBitmap((String[]) objects); }

    @Override
    protected void onPostExecute(Object o) { showBitmap((Bitmap) o); }
}
