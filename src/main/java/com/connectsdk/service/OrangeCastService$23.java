/*
 * Result callback for a track change. On success it logs and posts the tracksIndex map it was
 * built with, not anything read from the result. On failure it posts an error with a fixed
 * message.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;

import java.util.Map;

class OrangeCastService$23 implements ResultCallback<MediaResult> {
    final OrangeCastService service;
    final ServiceCommand command;
    /**
     * A raw Map, handed back to the response listener unchanged.
     */
    final Map tracksIndex;

    OrangeCastService$23(OrangeCastService service, ServiceCommand command, Map tracksIndex) {
        this.service = service;
        this.command = command;
        this.tracksIndex = tracksIndex;
    }

    @Override
    public void onResult(MediaResult result) {
        if (result.getStatus().isSuccess()) {
            Log.d(OrangeCastService.TAG, "Tracks changed successfully");
            // Both branches check for a null response listener, so a command without one completes
            // silently.
            if (command.getResponseListener() != null) {
                Util.postSuccess(command.getResponseListener(), tracksIndex);
            }
        } else if (command.getResponseListener() != null) {
            Util.postError(command.getResponseListener(), new ServiceCommandError("failed to change tracks"));
        }
    }
}
