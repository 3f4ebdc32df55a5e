package com.connectsdk.core;

import java.util.List;

import org.json.JSONObject;

/**
 * A media item with the custom data that travels with it (article, play and device ids) and the
 * custom data of its load only (session cookie, start point).
 */
public class MediaInfoWithCustomData extends MediaInfo {
    private JSONObject customData;
    private JSONObject customDataForLoad;

    public MediaInfoWithCustomData(String url, String mimeType, String title, String description, List<ImageInfo> images) {
        super(url, mimeType, title, description, images);
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public JSONObject getCustomDataForLoad() {
        return customDataForLoad;
    }

    public void setCustomDataForLoad(JSONObject customDataForLoad) {
        this.customDataForLoad = customDataForLoad;
    }
}
