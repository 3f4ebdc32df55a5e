/*
 * Handles the reply to a track toggle on the cast device. A successful result is cast to a Map,
 * logged, and passed to the activity's applyTrackSelection. An error is only logged, so nothing is
 * applied.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Map;

class ToggleTracksListener implements ResponseListener {

    final VODECastControllerActivity activity;

    ToggleTracksListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    public void onTracksToggled(Map tracksToSelect) {
        Logger.debug("toggleTracks success tracksToSelect: " + tracksToSelect);
        activity.applyTrackSelection(tracksToSelect);
    }

    @Override
    public void onError(ServiceCommandError error) {
        Logger.error("toggleTracks error: " + error);
    }

    @Override
    public void onSuccess(Object object) {
        onTracksToggled((Map)object);
    }
}
