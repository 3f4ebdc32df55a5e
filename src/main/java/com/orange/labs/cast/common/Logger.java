package com.orange.labs.cast.common;

import android.util.Log;

/**
 * Debug log of the cast library.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
