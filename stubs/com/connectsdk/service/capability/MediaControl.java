// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/** Playback control of the media on a device. */
public interface MediaControl {
    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering;

        /** Player states: 1 idle, 2 playing, 3 paused, 4 buffering; anything else is unknown. */
        public static PlayStateStatus convertPlayerStateToPlayStateStatus(int playerState) {
            switch (playerState) {
            case 1:
                return Idle;
            case 2:
                return Playing;
            case 3:
                return Paused;
            case 4:
                return Buffering;
            default:
                return Unknown;
            }
        }
    }

    /**
     * Answer of getPosition, in ms. Callers implement either onSuccess(Long) or onSuccess(Object);
     * each default hands on to the other form.
     */
    interface PositionListener extends ResponseListener<Object> {
        default void onSuccess(Long position) {
        }

        @Override
        default void onSuccess(Object position) {
            onSuccess((Long) position);
        }
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getPosition(PositionListener listener);

    void getDuration(PositionListener listener);
}
