package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * No cast device is connected.
 */
public class b_2 extends Exception {
    public b_2() {
        super("no cast device connected");
    }
}
