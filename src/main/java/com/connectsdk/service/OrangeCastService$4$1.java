/*
 * Result handler for a pause request. On failure it logs the status code and posts an error with
 * code 0 and the message "Unable to pause", without the Status. On success it posts null to the
 * listener held by OrangeCastService$4.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$4$1 implements ResultCallback<MediaResult> {
    final OrangeCastService$4 parent;

    OrangeCastService$4$1(OrangeCastService$4 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(MediaResult result) {
        Status status = result.getStatus();

        if (!status.isSuccess()) {
            Log.w(OrangeCastService.TAG, "Unable to pause: " + status.getStatusCode());

            Util.postError(parent.listener, new ServiceCommandError(0, "Unable to pause", null));
        } else {
            Util.postSuccess(parent.listener, null);
        }
    }
}
