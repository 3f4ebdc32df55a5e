/*
 * Connection step that stops the receiver application named by the launch session's session id
 * once the connection is ready; OrangeCastService$11$1 then reports to listener, passing the
 * Status on success or an error that carries it on failure.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;
import com.orange.labs.cast.Cast;

class OrangeCastService$11 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final LaunchSession launchSession;
    final ResponseListener<Object> listener;

    OrangeCastService$11(OrangeCastService service, LaunchSession launchSession, ResponseListener<Object> listener) {
        this.service = service;
        this.launchSession = launchSession;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        Cast.castApi.stopApplication(service.mApiClient, launchSession.getSessionId()).setResultCallback(new OrangeCastService$11$1(this));
    }
}
