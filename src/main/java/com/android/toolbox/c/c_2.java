package com.android.toolbox.c;

/**
 * Marks a callback bound to a fragment; the app calls nothing on it through this type.
 */
public interface c_2 {
}
