/*
 * Serves two screens. Built with a player activity, it toggles local playback and keeps the
 * controls up for 3 seconds; built with a cast controller, it asks the cast manager to toggle the
 * remote media.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * The play/pause button: of the local player, or of the media on the cast device.
 */
class PlayPauseClickListener implements View.OnClickListener {

    /**
     * The constructor used sets exactly one of these two fields; onClick branches on whether
     * player is null.
     */
    final HSSPlayerActivity player;
    final VODECastControllerActivity castController;

    PlayPauseClickListener(HSSPlayerActivity activity) {
        player = activity;
        castController = null;
    }

    PlayPauseClickListener(VODECastControllerActivity activity) {
        player = null;
        castController = activity;
    }

    @Override
    public void onClick(View v) {
        if (player != null) {
            player.togglePlayback();
            player.showControls(3000);
        } else {
            // The cast manager can throw when there is no connection or the network drops for a
            // moment.
            try {
                castController.castManager.a(v);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException
                    | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
                // Those failures are only logged; the user sees no message.
                com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.TAG,
                        "Failed to toggle the playback", e);
            }
        }
    }
}
