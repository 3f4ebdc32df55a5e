// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.core;

/** An image of a media item. */
public class ImageInfo {
    public enum ImageType {
        Thumb
    }

    private final String url;
    private ImageType type;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(ImageType type) {
        this.type = type;
    }
}
