package com.orange.labs.cast;

/**
 * Asks the device's player for its status (message "GET_STATUS").
 */
class StatusRequest extends MediaRequest {
    StatusRequest(CastMediaSession session) {
        super(session, "GET_STATUS");
    }
}
