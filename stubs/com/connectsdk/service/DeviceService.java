// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;

/** A service of a device (one protocol); tells its listener about connection changes. */
public abstract class DeviceService {
    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onConnectionFailure(DeviceService service, Error error);

        void onDisconnect(DeviceService service, Error error);
    }

    protected DeviceServiceListener listener;
    private final String serviceName;

    protected DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public DeviceServiceListener getListener() {
        return listener;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    /** Answers a command that is not a capability call; services that take none refuse it. */
    public void sendCommand(ServiceCommand command) {
        Util.postError(command.getResponseListener(), new ServiceCommandError("not supported"));
    }

    protected void reportConnected(boolean ready) {
        if (ready && listener != null) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onConnectionSuccess(DeviceService.this);
                }
            });
        }
    }
}
