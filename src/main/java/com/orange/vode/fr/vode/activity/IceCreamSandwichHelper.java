/*
 * Wraps View.setFitsSystemWindows, an API 14 call, in a static helper; callers must check the
 * platform version first.
 */
package com.orange.vode.fr.vode.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * View calls of API 14.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final class IceCreamSandwichHelper {

    private IceCreamSandwichHelper() {
    }

    static void setFitsSystemWindows(View view, boolean fits) {
        view.setFitsSystemWindows(fits);
    }
}
