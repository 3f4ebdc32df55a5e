/*
 * Stores one boolean in the private "castPreferences" file: isTutorialShown reads it, false before
 * any write, and setTutorialShown sets it true.
 */
package com.orange.vode.fr.vode.utils;

import android.content.Context;

/**
 * Remembers, in the app's preferences, that the cast tutorial has been shown.
 */
public class CastPreference {
    private static final String PREFS = "castPreferences";
    private static final String TUTORIAL_SHOWN = "tutorialShown";

    public static boolean isTutorialShown(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown(Context context) {
        // apply writes asynchronously, and no method here clears the flag.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(TUTORIAL_SHOWN, true).apply();
    }
}
