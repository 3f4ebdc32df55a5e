package com.orange.labs.cast;

/**
 * Asks the device's player to skip to the end of the media (message "SKIP").
 */
class SkipRequest extends MediaRequest {
    SkipRequest(CastMediaSession session) {
        super(session, "SKIP");
    }
}
