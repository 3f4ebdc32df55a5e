/*
 * Parses pushed JSON text and, by its type field, builds a MediaStatus or MediaMetadata and hands
 * it to the session. Text that is not a JSON object is dropped without a trace.
 */
package com.orange.labs.cast.channel.messages;

import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.CastMediaSession;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.MediaStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a media message pushed by the device to a media session: "MEDIA_STATUS" sets its
 * status, "METADATA" its metadata. Other messages are ignored.
 */
public final class MessageDispatcher {
    private MessageDispatcher() {
    }

    public static void dispatch(String message, CastMediaSession session, CastDevice device) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        String type = json.optString("type");
        if ("MEDIA_STATUS".equals(type)) {
            JSONArray ids = json.optJSONArray("activeTrackIds");
            // A missing array gives no active tracks; optLong turns an unreadable entry into 0, so
            // [3,"x"] gives {3, 0}.
            long[] activeTrackIds = new long[ids == null ? 0 : ids.length()];
            for (int i = 0; i < activeTrackIds.length; i++)
                activeTrackIds[i] = ids.optLong(i);
            // Missing fields fall back to playerState 0 (unknown), position 0, volume 1 and muted
            // false.
            session.setStatus(new MediaStatus(json.optInt("playerState"), json.optLong("position"),
                    json.optDouble("volume", 1), json.optBoolean("muted"), activeTrackIds));
        } else if ("METADATA".equals(type)) {
            JSONObject media = json.optJSONObject("media");
            // METADATA without a media object sets the metadata to null.
            session.setMetadata(media == null ? null : MediaMetadata.fromJson(media));
        }
    }
}
