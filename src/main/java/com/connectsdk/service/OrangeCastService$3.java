/*
 * Connection step that sends play to the media player through mApiClient once connected; the
 * asynchronous result goes to OrangeCastService$3$1.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class OrangeCastService$3 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$3(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        try {
            service.mMediaPlayer.play(service.mApiClient).setResultCallback(new OrangeCastService$3$1(this));
        } catch (Exception e) {
            // A call that throws before the result callback is set is reported with the same error
            // a failed result gives, so the listener cannot tell the two apart.
            Util.postError(listener, new ServiceCommandError(0, "Unable to play", null));
        }
    }
}
