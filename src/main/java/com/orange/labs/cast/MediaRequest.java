package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.Status;

import org.json.JSONObject;

/**
 * A request to the media player of the receiver app; the new status follows as a push.
 */
class MediaRequest extends DeviceRequest<MediaResult> {
    MediaRequest(CastMediaSession session, String type, Object... keyValues) {
        super(session.channel, message("media", type, keyValues));
    }

    @Override
    MediaResult toResult(Status status, JSONObject reply) {
        return new MediaResult(status);
    }
}
