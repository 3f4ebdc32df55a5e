/*
 * Ties one device's channel to the app's connection callbacks. connect() installs the application
 * listener on the device, then opens the channel with this client as its listener. The channel's
 * opened, open-failed and lost events become onConnected, onConnectionFailed and
 * onConnectionSuspended. disconnect() closes the channel, which reports nothing back.
 */
package com.orange.labs.cast.common.oms.api;

import com.orange.labs.cast.ApplicationListener;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.channel.Channel;
import com.orange.labs.cast.common.oms.ConnectionResult;

import java.io.IOException;

/**
 * The link of the app to one cast device: opens its channel and reports the connection and the
 * receiver app's events to the given listeners, on the main thread.
 */
public class ApiClient implements Channel.Listener {
    private final CastDevice device;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final ApplicationListener applicationListener;

    public ApiClient(CastDevice device, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener failedListener, ApplicationListener applicationListener) {
        this.device = device;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
        this.applicationListener = applicationListener;
    }

    public CastDevice getDevice() {
        return device;
    }

    public void connect() {
        device.setApplicationListener(applicationListener);
        device.getChannel().open(this);
    }

    public void disconnect() {
        device.getChannel().close();
    }

    /**
     * True as soon as the socket is set, possibly before onConnected has run.
     */
    public boolean isConnected() {
        return device.getChannel().isOpen();
    }

    @Override
    public void onOpened() {
        // No connection extras are given: the bundle is null.
        connectionCallbacks.onConnected(null);
    }

    @Override
    public void onOpenFailed(IOException cause) {
        // Every open failure is reported as NETWORK_ERROR, with the IOException kept as the cause.
        failedListener.onConnectionFailed(new ConnectionResult(Status.NETWORK_ERROR, cause));
    }

    @Override
    public void onLost(IOException cause) {
        // Only the code is passed on; the IOException is not.
        connectionCallbacks.onConnectionSuspended(Status.NETWORK_ERROR);
    }
}
