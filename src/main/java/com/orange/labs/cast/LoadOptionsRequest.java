package com.orange.labs.cast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads media on the device's player, from a position in ms, with the custom data of this load.
 */
class LoadOptionsRequest extends MediaRequest {
    LoadOptionsRequest(CastMediaSession session, MediaMetadata metadata, boolean autoplay, long position,
            JSONObject customData) {
        super(session, "LOAD", "media", toJson(metadata), "autoplay", autoplay, "currentTime", position,
                "customData", customData == null ? JSONObject.NULL : customData);
    }

    private static JSONObject toJson(MediaMetadata metadata) {
        try {
            return metadata.toJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
