/*
 * Result handler for a play request. On failure it logs the status code and posts an error with
 * code 0 and the message "Unable to play", without the Status. On success it posts null to the
 * listener held by OrangeCastService$3.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$3$1 implements ResultCallback<MediaResult> {
    final OrangeCastService$3 parent;

    OrangeCastService$3$1(OrangeCastService$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(MediaResult result) {
        Status status = result.getStatus();

        if (!status.isSuccess()) {
            Log.w(OrangeCastService.TAG, "Unable to play: " + status.getStatusCode());

            Util.postError(parent.listener, new ServiceCommandError(0, "Unable to play", null));
        } else {
            Util.postSuccess(parent.listener, null);
        }
    }
}
