/*
 * Handles the result of a track-change request. On success it logs the returned map, calls
 * castFragment.a() and then castManager.F(). On error it logs and still calls castManager.F(), so
 * both outcomes end with the same call. Cast exceptions from that call are printed and not
 * rethrown.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Map;

class ChangeTracksListener implements ResponseListener {

    final VODECastControllerActivity activity;

    ChangeTracksListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    public void onTracksChanged(Map tracks) {
        Logger.debug("changeTracks success tracks:" + tracks);
        activity.castFragment.a();
        try {
            activity.castManager.F();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.CastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Logger.error("changeTracks error:" + error);
        try {
            activity.castManager.F();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object tracks) {
        // The result is cast to Map without a check, so a result of any other type throws
        // ClassCastException before anything is logged.
        onTracksChanged((Map) tracks);
    }
}
