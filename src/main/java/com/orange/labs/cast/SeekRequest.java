package com.orange.labs.cast;

/**
 * Moves the device's player to a position in ms.
 */
class SeekRequest extends MediaRequest {
    SeekRequest(CastMediaSession session, long position) {
        super(session, "SEEK", "currentTime", position);
    }
}
