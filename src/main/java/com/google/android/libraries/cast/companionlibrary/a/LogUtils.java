package com.google.android.libraries.cast.companionlibrary.a;

import android.util.Log;

/**
 * Log helpers of the companion library.
 */
public final class LogUtils {
    private LogUtils() {
    }

    /** The log tag of a class: "ccl_" and its simple name. */
    public static String a(Class<?> clazz) {
        return "ccl_" + clazz.getSimpleName();
    }

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void a(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
