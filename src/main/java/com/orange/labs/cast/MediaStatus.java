package com.orange.labs.cast;

/**
 * What the device's player reports: state (0 unknown, 1 idle, 2 playing, 3 paused, 4
 * buffering), position in ms, volume 0..1, mute and the active track ids.
 */
public class MediaStatus {
    private final int playerState;
    private final long position;
    private final double volume;
    private final boolean muted;
    private final long[] activeTrackIds;

    public MediaStatus() {
        this(0, 0, 1, false, new long[0]);
    }

    public MediaStatus(int playerState, long position, double volume, boolean muted, long[] activeTrackIds) {
        this.playerState = playerState;
        this.position = position;
        this.volume = volume;
        this.muted = muted;
        this.activeTrackIds = activeTrackIds;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getPosition() {
        return position;
    }

    public double getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }
}
