package com.orange.labs.cast;

/**
 * Told when the media status of a {@link CastMediaSession} changes.
 */
public interface StatusListener {
    void onStatusUpdated();
}
