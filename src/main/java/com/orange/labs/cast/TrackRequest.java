package com.orange.labs.cast;

import org.json.JSONArray;

/**
 * Sets the active audio and text tracks by id.
 */
class TrackRequest extends MediaRequest {
    TrackRequest(CastMediaSession session, long[] trackIds) {
        super(session, "EDIT_TRACKS", "activeTrackIds", toArray(trackIds));
    }

    private static JSONArray toArray(long[] trackIds) {
        JSONArray array = new JSONArray();
        for (long id : trackIds)
            array.put(id);
        return array;
    }
}
