package com.orange.labs.cast;

/**
 * Events of the receiver app on the device.
 */
public abstract class ApplicationListener {
    public void onApplicationDisconnected(int statusCode) {
    }

    public void onApplicationStatusChanged() {
    }
}
