package com.orange.labs.cast;

/**
 * Sets the volume of the device's player, 0 to 1.
 */
class VolumeRequest extends MediaRequest {
    VolumeRequest(CastMediaSession session, double volume) {
        super(session, "SET_VOLUME", "volume", volume);
    }
}
