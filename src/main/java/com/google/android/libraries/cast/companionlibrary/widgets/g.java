/*
 * onPostExecute casts the result to Bitmap for a(Bitmap), which swaps null for the placeholder
 * drawable and passes the image to the controller.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.orange.vode.fr.R;

/**
 * Hands a loaded bitmap to the controller, falling back to the placeholder image.
 */
class g extends com.google.android.libraries.cast.companionlibrary.a.FetchBitmapTask {
    final MiniController a;

    g(MiniController controller) {
        a = controller;
    }

    protected void a(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(a.getResources(),
                    R.drawable.album_art_placeholder);
        }

        a.a(bitmap);
        // Clears l only while it still refers to this task, so a different task stored in l is
        // kept.
        if (this == a.l) {
            a.l = null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        a((Bitmap) o);
    }
}
