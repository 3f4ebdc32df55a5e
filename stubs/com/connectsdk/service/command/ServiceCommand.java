// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

/** A command for a service; send() hands it to the service. */
public class ServiceCommand {
    private final DeviceService service;
    private final String target;
    private final Object payload;
    private final ResponseListener responseListener;
    private String httpMethod;

    public ServiceCommand(DeviceService service, String target, Object payload, ResponseListener listener) {
        this.service = service;
        this.target = target;
        this.payload = payload;
        this.responseListener = listener;
    }

    public void send() {
        service.sendCommand(this);
    }

    public Object getPayload() {
        return payload;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }
}
