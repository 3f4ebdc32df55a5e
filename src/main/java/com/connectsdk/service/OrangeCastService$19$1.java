/*
 * Result handler for a set-volume request. On failure it logs and posts an error with code 0 and a
 * fixed message, dropping the Status. On success it posts null to the listener and only then calls
 * onVolumeChanged.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$19$1 implements ResultCallback<MediaResult> {
    final OrangeCastService$19 parent;

    OrangeCastService$19$1(OrangeCastService$19 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(MediaResult result) {
        if (!result.getStatus().isSuccess()) {
            Log.e(OrangeCastService.TAG, "unable to update volume");
            Util.postError(parent.listener, new ServiceCommandError(0, "setting volume level failed", null));
        } else {
            Util.postSuccess(parent.listener, null);
            parent.service.onVolumeChanged();
        }
    }
}
