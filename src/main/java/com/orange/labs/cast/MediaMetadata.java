/*
 * Carries one media item between the app and the device as JSON. toJson builds the object sent in
 * a LOAD request, with the images as an array and customData only when present. fromJson reads the
 * device's reply back and also takes the duration, plus the tracks when the reply has a "tracks"
 * array. Only fromJson sets duration and tracks, so an object built with the constructor has
 * duration 0 and null tracks.
 */
package com.orange.labs.cast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The media loaded on the device: content URL and type, title, description, images, custom data,
 * and, once the device has read it, its duration (ms) and tracks.
 */
public class MediaMetadata {
    private final String contentId;
    private final String contentType;
    private final String title;
    private final String description;
    /**
     * The reference is stored as given, not copied. It may be null, and toJson then sends an empty
     * array.
     */
    private final List<String> images;
    private final JSONObject customData;
    private long duration;
    private List<MediaTrack> mediaTracks;

    public MediaMetadata(String contentId, String contentType, String title, String description, List<String> images,
            JSONObject customData) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.title = title;
        this.description = description;
        this.images = images;
        this.customData = customData;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public long getDuration() {
        return duration;
    }

    /** Null until the device has reported the tracks. */
    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("contentId", contentId);
        json.put("contentType", contentType);
        json.put("title", title);
        json.put("description", description);
        // Null images become [] so the device always receives an array.
        json.put("images", new JSONArray(images == null ? new ArrayList<String>() : images));
        if (customData != null)
            json.put("customData", customData);
        return json;
    }

    public static MediaMetadata fromJson(JSONObject json) {
        List<String> images = new ArrayList<>();
        // Missing or empty images give an empty list, never null.
        JSONArray imageArray = json.optJSONArray("images");
        for (int i = 0; imageArray != null && i < imageArray.length(); i++)
            images.add(imageArray.optString(i));
        // Absent string fields become null rather than empty text.
        MediaMetadata metadata = new MediaMetadata(json.optString("contentId", null), json.optString("contentType", null),
                json.optString("title", null), json.optString("description", null), images,
                json.optJSONObject("customData"));
        // Defaults to 0 when the reply has no duration.
        metadata.duration = json.optLong("duration");
        JSONArray tracks = json.optJSONArray("tracks");
        // No "tracks" key leaves mediaTracks null, while an empty array gives an empty list. Null
        // therefore means "not reported", not "zero tracks".
        if (tracks != null) {
            metadata.mediaTracks = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                // Each missing track field defaults to 0 or an empty string.
                JSONObject track = tracks.optJSONObject(i);
                metadata.mediaTracks.add(new MediaTrack(track.optLong("id"), track.optString("type"),
                        track.optString("language"), track.optString("name")));
            }
        }
        return metadata;
    }
}
