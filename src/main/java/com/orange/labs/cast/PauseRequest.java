package com.orange.labs.cast;

/**
 * Asks the device's player to PAUSE (message "PAUSE").
 */
class PauseRequest extends MediaRequest {
    PauseRequest(CastMediaSession session) {
        super(session, "PAUSE");
    }
}
