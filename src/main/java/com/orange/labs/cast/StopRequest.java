package com.orange.labs.cast;

/**
 * Asks the device's player to STOP (message "STOP").
 */
class StopRequest extends MediaRequest {
    StopRequest(CastMediaSession session) {
        super(session, "STOP");
    }
}
