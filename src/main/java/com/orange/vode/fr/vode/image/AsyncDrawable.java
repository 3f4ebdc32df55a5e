/*
 * A bitmap drawable that also remembers which ImageLoadTask fills it. The task is held weakly, so
 * it can be collected once it finishes.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
    private final WeakReference taskRef;

    public AsyncDrawable(ImageLoadTask task, Context ctx, Bitmap bitmap) {
        super(ctx.getResources(), bitmap);
        taskRef = new WeakReference(task);
    }

    public ImageLoadTask getTask() {
        // Returns null once the task has been garbage collected.
        return (ImageLoadTask) taskRef.get();
    }
}
