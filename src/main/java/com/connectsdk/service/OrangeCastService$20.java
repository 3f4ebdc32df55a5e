/*
 * Connection step that applies a mute or unmute request to the receiver's media player once
 * connected. Success and failure reach listener through OrangeCastService$20$1, which also
 * triggers onVolumeChanged on success.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;

class OrangeCastService$20 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final boolean isMute;
    final ResponseListener<Object> listener;

    OrangeCastService$20(OrangeCastService service, boolean isMute, ResponseListener<Object> listener) {
        this.service = service;
        this.isMute = isMute;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        // Sends the mute state that was asked for; OrangeCastService$20$1 reports the outcome.
        service.mMediaPlayer.setMuted(service.mApiClient, isMute).setResultCallback(new OrangeCastService$20$1(this));
    }
}
