package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$20$1 implements ResultCallback<MediaResult> {
    final OrangeCastService$20 parent;

    OrangeCastService$20$1(OrangeCastService$20 parent) {
        this.parent = parent;
    }

    /**
     * Only the log line keeps status.getStatusCode(); the posted error has code 0 and no Status.
     * onVolumeChanged runs only on success, after the listener is told.
     */
    @Override
    public void onResult(MediaResult result) {
        Status status = result.getStatus();

        if (!status.isSuccess()) {
            Log.w(OrangeCastService.TAG, "Unable to mute / unmute: " + status.getStatusCode());

            Util.postError(parent.listener, new ServiceCommandError(0, "setting mute status failed", null));
        } else {
            Util.postSuccess(parent.listener, null);
            parent.service.onVolumeChanged();
        }
    }
}
