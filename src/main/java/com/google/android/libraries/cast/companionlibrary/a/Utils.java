package com.google.android.libraries.cast.companionlibrary.a;

import java.util.Locale;

/**
 * Time text of the companion library.
 */
public final class Utils {
    private Utils() {
    }

    /** A time in ms as "h:mm:ss", or "mm:ss" under an hour. */
    public static String a(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }
}
