/*
 * Connection step that stops the current receiver application without naming a session;
 * OrangeCastService$16$1 then posts null on success or an error carrying the Status to listener.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.orange.labs.cast.Cast;

class OrangeCastService$16 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$16(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        Cast.castApi.stopApplication(service.mApiClient).setResultCallback(new OrangeCastService$16$1(this));
    }
}
