package com.orange.vode.fr.vode.image;

public interface StreamUrlCallback {

    /**
     * This method is called when the stream url request has finished.
     */
    void onStreamReady(String result, String streamUrl, String licenseUrl, String customData, String timecode);
}
