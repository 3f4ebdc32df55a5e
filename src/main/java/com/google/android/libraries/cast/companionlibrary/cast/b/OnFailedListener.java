package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * Told when a cast action failed: the message to show (a string resource id) and the status code
 * (-1 when there is none).
 */
public interface OnFailedListener {
    void a(int resId, int statusCode);
}
