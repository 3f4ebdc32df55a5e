package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;

class OrangeCastService$20 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$20(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        // toggles the current mute state
        boolean mute = service.mMediaPlayer.getStatus().isMuted();
        // Sends the opposite of the mute state the player reports at this moment;
        // OrangeCastService$20$1 reports the outcome.
        service.mMediaPlayer.setMuted(service.mApiClient, !mute).setResultCallback(new OrangeCastService$20$1(this));
    }
}
