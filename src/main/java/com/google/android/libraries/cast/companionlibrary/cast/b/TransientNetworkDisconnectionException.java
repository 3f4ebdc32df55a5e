package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * The link to the cast device is down for now and a reconnection is awaited.
 */
public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
        super("cast device link lost, reconnecting");
    }
}
