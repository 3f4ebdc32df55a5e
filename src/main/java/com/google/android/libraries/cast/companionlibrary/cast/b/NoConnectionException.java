package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * No cast device is connected.
 */
public class NoConnectionException extends Exception {
    public NoConnectionException() {
        super("no cast device connected");
    }
}
