package com.android.toolbox.listeners;

/**
 * Marks a callback bound to a dialog; the app calls nothing on it through this type.
 */
public interface DialogCallback {
}
