// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.sessions;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

/** A web app running on a device. */
public class WebAppSession {
    public enum WebAppStatus {
        Unknown, Open, Closed
    }

    public interface LaunchListener extends ResponseListener<WebAppSession> {
    }

    public interface WebAppSessionListener {
        void onWebAppSessionDisconnect(WebAppSession webAppSession);
    }

    public LaunchSession launchSession;
    protected DeviceService service;
    private WebAppSessionListener webAppSessionListener;

    public WebAppSession(LaunchSession launchSession, DeviceService service) {
        this.launchSession = launchSession;
        this.service = service;
    }

    public WebAppSessionListener getWebAppSessionListener() {
        return webAppSessionListener;
    }

    public void setWebAppSessionListener(WebAppSessionListener listener) {
        webAppSessionListener = listener;
    }

    /** Opens the message link to the web app; this base session has none and just succeeds. */
    public void connect(ResponseListener<Object> listener) {
        Util.postSuccess(listener, null);
    }
}
