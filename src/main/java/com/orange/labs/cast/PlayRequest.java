package com.orange.labs.cast;

/**
 * Asks the device's player to PLAY (message "PLAY").
 */
class PlayRequest extends MediaRequest {
    PlayRequest(CastMediaSession session) {
        super(session, "PLAY");
    }
}
