/*
 * Tracks one media session on a cast device. It caches the metadata and status pushed in through
 * setMetadata and setStatus, notifies a single listener for each, and estimates the playback
 * position between status updates. Control methods such as play, seek and load each wrap this
 * session in a new request object, which is returned as a PendingResult. The constructor takes the
 * device's channel and registers the session with the device. sendMessage hands a namespace to
 * MessageDispatcher together with this session and its device.
 */
package com.orange.labs.cast;

import java.util.Date;

import org.json.JSONObject;

import com.orange.labs.cast.channel.Channel;
import com.orange.labs.cast.channel.messages.MessageDispatcher;
import com.orange.labs.cast.common.oms.api.ApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;

public class CastMediaSession implements ChannelCallbacks, MessageSink
{
    private String sessionId = null;
    MediaMetadata metadata = null;
    private MediaStatus status = new MediaStatus();

    /**
     * Wall-clock time in milliseconds of the last setStatus call; it stays 0 until the first one.
     */
    private long statusTimestamp = 0;

    private MetadataListener metadataListener = null;
    private StatusListener statusListener = null;

    Channel channel = null;
    private CastDevice device;

    public CastMediaSession(CastDevice device)
    {
        this.device = device;
        this.channel = device.getChannel();

        // Registration is the last step, so the device gets a session whose device and channel
        // fields are already set.
        this.device.registerMediaSession(this);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public MediaMetadata getMetadata()
    {
        return metadata;
    }

    public MediaStatus getStatus()
    {
        return status;
    }

    public long getDuration()
    {
        return metadata != null ? metadata.getDuration() : 0;
    }

    public long getPosition()
    {
        long pos = 0;

        if (metadata != null && status != null) {
            long playerPos = status.getPosition();
            int playerState = status.getPlayerState();
            long duration = metadata.getDuration();

            // Example: reported position 10000, state 2, a status 3000 ms old and duration 12000
            // give 13000, which is capped to 12000. A duration of 0 yields 0, and a negative
            // duration skips the cap.
            if (duration == 0)
                pos = 0;
            else if (playerState == 2) {
                // While playing, extrapolate from the last status update, capped at the duration
                pos = playerPos + (System.currentTimeMillis() - statusTimestamp);
                if (duration > 0 && pos > duration)
                    pos = duration;
            } else
                pos = playerPos;
        }

        return pos;
    }

    public PendingResult play(ApiClient apiClient) {
        return new PlayRequest(this);
    }

    public PendingResult setMuted(ApiClient apiClient, boolean muted) {
        return new MuteRequest(this, muted);
    }

    public PendingResult setVolume(ApiClient apiClient, double volume) {
        // The range is inclusive: 0.0 and 1.0 pass, while 1.01 throws before any request is built.
        if ((volume < 0) || (volume > 1))
            throw new IllegalArgumentException("Volume must be a value between 0.0 and 1.0");

        return new VolumeRequest(this, volume);
    }

    public PendingResult setActiveTracks(ApiClient apiClient, long[] trackIds) {
        return new TrackRequest(this, trackIds);
    }

    public PendingResult seek(ApiClient apiClient, long position, int resumeState) {
        return new SeekRequest(this, position);
    }

    public PendingResult skip(ApiClient apiClient) {
        return new SkipRequest(this);
    }

    public PendingResult pause(ApiClient apiClient) {
        return new PauseRequest(this);
    }

    public PendingResult stop(ApiClient apiClient) {
        return new StopRequest(this);
    }

    public PendingResult requestStatus(ApiClient apiClient) {
        return new StatusRequest(this);
    }

    public PendingResult load(ApiClient apiClient, MediaMetadata mediaMetadata, boolean autoPlay) {
        // Defaults the start position to 0 and the custom data to null.
        return load(apiClient, mediaMetadata, autoPlay, 0, null);
    }

    public PendingResult load(ApiClient client, MediaMetadata metadata, boolean autoplay, long playPosition, JSONObject customData) {
        // The metadata parameter shadows the field. Only the request receives it; the cached
        // metadata changes only through setMetadata.
        return new LoadOptionsRequest(this, metadata, autoplay, playPosition, customData);
    }

    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        if (metadataListener != null) {
            metadataListener.onMetadataUpdated();
        }
    }

    /**
     * The timestamp is updated before the listener runs, so getPosition called inside the callback
     * extrapolates from this status.
     */
    public void setStatus(MediaStatus status) {
        this.status = status;
        // This is the same millisecond clock that System.currentTimeMillis reads in getPosition,
        // so their difference is the elapsed time.
        statusTimestamp = new Date().getTime();
        if (statusListener != null) {
            statusListener.onStatusUpdated();
        }
    }

    public void setMetadataListener(MetadataListener listener) {
        // Only one listener is kept: a later call replaces it, and null stops notifications.
        this.metadataListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void sendMessage(String namespace) {
        MessageDispatcher.dispatch(namespace, this, device);
    }
}
