/*
 * Handles the reply to a track list request. Both outcomes clear the activity's tracksRequested
 * flag, and only success also refreshes the tracks button. The returned list itself is used only
 * for logging.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;

class TracksResponseListener implements ResponseListener {

    final VODECastControllerActivity activity;

    TracksResponseListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    public void onTracksReceived(List tracks) {
        Logger.debug("getTracks success " + tracks);
        activity.tracksRequested = false;
        activity.updateTracksButton();
    }

    @Override
    public void onError(ServiceCommandError error) {
        Logger.error("getTracks error: " + error);
        activity.tracksRequested = false;
    }

    @Override
    public void onSuccess(Object o) {
        onTracksReceived((List)o);
    }
}
