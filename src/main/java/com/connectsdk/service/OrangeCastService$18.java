/*
 * Volume listener that lowers the volume by one step of 0.01, floored at 0, and passes the new
 * level to setVolume with the same listener. At 0 or below, it posts success with null and sends
 * nothing.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class OrangeCastService$18 implements VolumeControl.VolumeListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$18(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Float currentVolume) {
        if (currentVolume <= 0) {
            Util.postSuccess(listener, null);
        } else {
            // A current level of 0.005 gives -0.005, which the check below clamps to 0.
            float volume = (float) (currentVolume - 0.01);
            if (volume < 0)
                volume = 0;

            service.setVolume(volume, listener);
            // onVolumeChanged runs right after setVolume is started, without waiting for that
            // request's result.
            service.onVolumeChanged();
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Util.postError(listener, error);
    }
}
