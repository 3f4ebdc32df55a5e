/*
 * Read-only record of a gift entry built from JSON by fromJson: the play id, gift id, record id, a
 * latest watching date and the nested video parsed as a VodItem.
 */
package com.orange.vode.fr.vode.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRecord {

    private long maxWatchingDate = 0;
    private VodItem video;
    private String playId;
    private String giftId = null;
    private String recordId = null;

    /**
     * isNull is true for absent keys as well as for JSON null, so any missing field keeps its
     * default of 0 or null instead of throwing.
     */
    public static GiftRecord fromJson(JSONObject video) throws JSONException {
        GiftRecord vi = new GiftRecord();


        if (!video.isNull("maxWatchingDate"))
            vi.maxWatchingDate = video.getLong("maxWatchingDate");
        if (!video.isNull("video"))
            vi.video = VodItem.parseVod(video.getJSONObject("video"),null,null,null,0,null);

        if (!video.isNull("playId"))
            vi.playId = video.getString("playId");
        if(vi.playId != null && vi.playId.contains("PBO2050")) {
            Log.v("GIFTRACK", "GIFTRACK : " + video);
        }
        if (!video.isNull("giftId"))
            vi.giftId = video.getString("giftId");

        if (!video.isNull("id"))
            vi.recordId = video.getString("id");
        return vi;
    }

    public String getPlayId() {
        return playId;
    }

    public long getMaxWatchingDate() {
        return maxWatchingDate;
    }

    public VodItem getVideo() {
        return video;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getRecordId() {
        return recordId;
    }

    @Override
    public String toString() {
        // Prints the record id, followed by the video in parentheses only when one was parsed.
        return recordId + (video != null ? "(" + video.toString() + ")" : "");
    }
}
