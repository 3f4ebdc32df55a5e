package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * The link to the cast device is down for now and a reconnection is awaited.
 */
public class d_2 extends Exception {
    public d_2() {
        super("cast device link lost, reconnecting");
    }
}
