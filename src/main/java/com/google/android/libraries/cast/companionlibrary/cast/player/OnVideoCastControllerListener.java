package com.google.android.libraries.cast.companionlibrary.cast.player;

/**
 * The controller behind the cast controller screen.
 */
public interface OnVideoCastControllerListener {
    /** Shows the cast's current state on the screen again. */
    void a();
}
