/*
 * Connection step that logs the requested volume and, once connected, sends it to the media player
 * through mApiClient; OrangeCastService$19$1 reports the outcome to listener.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.service.capability.listeners.ResponseListener;

class OrangeCastService$19 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    /**
     * The level as given by the caller; no range check is made here.
     */
    final float volume;
    final ResponseListener<Object> listener;

    OrangeCastService$19(OrangeCastService service, float volume, ResponseListener<Object> listener) {
        this.service = service;
        this.volume = volume;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        Log.d(OrangeCastService.TAG, "current volume:" + volume);
        service.mMediaPlayer.setVolume(service.mApiClient, volume).setResultCallback(new OrangeCastService$19$1(this));
    }
}
