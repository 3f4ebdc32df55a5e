/*
 * Describes one media stream by its kind, its position number and a map of string metadata, and
 * renders all three as two lines of text for display or logging.
 */
package com.cytavex.player;

import java.util.HashMap;
import java.util.Map;

public class LgyTrack {
    public static enum TrackType {TYPE_VIDEO,TYPE_AUDIO,TYPE_DATA,TYPE_SUBTITLE;
        // Unknown ids fall back to video
        static TrackType fromId(int id){
            // Ids 0 to 3 follow the enum's declaration order, so an id of 2 yields TYPE_DATA.
            switch (id){
                case 0:
                    return LgyTrack.TrackType.TYPE_VIDEO;
                case 1:
                    return LgyTrack.TrackType.TYPE_AUDIO;
                case 2:
                    return LgyTrack.TrackType.TYPE_DATA;
                case 3:
                    return LgyTrack.TrackType.TYPE_SUBTITLE;
                default:
                    return LgyTrack.TrackType.TYPE_VIDEO;
            }
        }

    }

    /**
     * Holds string keys mapped to string values; getMetadata casts each value back to String.
     */
    private final Map metadata;
    private final TrackType type;
    private final int index;

    public LgyTrack(int type, int index){
        this.metadata = new HashMap();
        this.type = TrackType.fromId(type);
        this.index = index;
    }
    public LgyTrack(TrackType type, int index){
        this.metadata = new HashMap();
        this.type = type;
        this.index = index;
    }

    private void addMetadata(String key, String value){
        this.metadata.put(key, value);
    }

    public int getIndex(){
        return this.index;
    }

    /**
     * Returns null when the key has no entry.
     */
    public String getMetadata(String key){
        return (String) this.metadata.get(key);
    }

    /**
     * Hands out the track's own map rather than a copy, so a caller's changes alter this track.
     */
    public Map getMetadatas(){
        return this.metadata;
    }
    public TrackType getType(){
        return this.type;
    }

    public String toString(){
        StringBuilder builder =  new StringBuilder();
        // A track at index 1 of type TYPE_AUDIO prints "Track #1 of type TYPE_AUDIO", then a
        // tabbed metadata line.
        builder.append("Track #").append(index).append(" of type ").append(type).append("\n");
        builder.append("\tMetadata : ").append(metadata);
        return builder.toString();
    }
}
