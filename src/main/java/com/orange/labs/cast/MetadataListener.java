package com.orange.labs.cast;

/**
 * Told when the media metadata of a {@link CastMediaSession} changes.
 */
public interface MetadataListener {
    void onMetadataUpdated();
}
