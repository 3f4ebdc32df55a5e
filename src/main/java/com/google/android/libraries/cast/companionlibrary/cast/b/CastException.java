package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * A cast action failed on the device. Unchecked: callers catch it beside the checked NoConnectionException and TransientNetworkDisconnectionException.
 */
public class CastException extends RuntimeException {
    public CastException(String message) {
        super(message);
    }
}
