package com.orange.labs.cast;

/**
 * Mutes or unmutes the device's player.
 */
class MuteRequest extends MediaRequest {
    MuteRequest(CastMediaSession session, boolean muted) {
        super(session, "SET_MUTED", "muted", muted);
    }
}
