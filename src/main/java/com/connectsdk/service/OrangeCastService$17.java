/*
 * Volume listener that raises the volume one step: it takes the current level, adds 0.01, caps the
 * sum at 1 and passes it to setVolume with the same listener.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class OrangeCastService$17 implements VolumeControl.VolumeListener {
    final OrangeCastService service;
    final ResponseListener<Object> listener;

    OrangeCastService$17(OrangeCastService service, ResponseListener<Object> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Float currentVolume) {
        // At 1 or above, no request is sent and success with null is posted at once.
        if (currentVolume >= 1) {
            Util.postSuccess(listener, null);
        } else {
            // The sum is computed in double and then cast, so 0.5 gives 0.51, and 0.995 gives
            // 1.005, which the check below clamps to 1.
            float volume = (float) (currentVolume + 0.01);

            if (volume > 1)
                volume = 1;

            service.setVolume(volume, listener);
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Util.postError(listener, error);
    }
}
