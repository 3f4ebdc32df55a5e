/*
 * Holds one track of the playing media, fixed once built; the constructor does not check that type
 * is one of the AUDIO or TEXT constants.
 */
package com.orange.labs.cast;

/**
 * An audio or text track of the media playing on the device.
 */
public class MediaTrack {
    public static final String TYPE_AUDIO = "AUDIO";
    public static final String TYPE_TEXT = "TEXT";

    private final long id;
    private final String type;
    private final String language;
    private final String name;

    public MediaTrack(long id, String type, String language, String name) {
        this.id = id;
        this.type = type;
        this.language = language;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints the four fields in constructor order, a null field showing as "null".
        return "MediaTrack{" + id + ", " + type + ", " + language + ", " + name + "}";
    }
}
