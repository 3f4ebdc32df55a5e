/*
 * Connection step that sends pause to the media player through mApiClient once connected; the
 * asynchronous result goes to OrangeCastService$4$1.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class OrangeCastService$4 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$4(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        try {
            service.mMediaPlayer.pause(service.mApiClient).setResultCallback(new OrangeCastService$4$1(this));
        } catch (Exception e) {
            // A call that throws before the result callback is set is reported with the same error
            // a failed result gives, so the listener cannot tell the two apart.
            Util.postError(listener, new ServiceCommandError(0, "Unable to pause", null));
        }
    }
}
