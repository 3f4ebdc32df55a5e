/*
 * Wraps View system-UI calls that exist from API 11 in static methods; @TargetApi lets callers
 * reach them behind their own version check.
 */
package com.orange.vode.fr.vode.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * System UI calls of API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class HoneycombHelper {

    /**
     * Private so the helper cannot be instantiated.
     */
    private HoneycombHelper() {
    }

    static void setSystemUiVisibility(View view, int visibility) {
        view.setSystemUiVisibility(visibility);
    }

    static void setOnSystemUiVisibilityChangeListener(View view, View.OnSystemUiVisibilityChangeListener listener) {
        view.setOnSystemUiVisibilityChangeListener(listener);
    }
}
