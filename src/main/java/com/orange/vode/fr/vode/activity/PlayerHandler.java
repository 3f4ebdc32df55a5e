package com.orange.vode.fr.vode.activity;

import android.os.Message;

import com.android.toolbox.handler.PauseHandler;
import com.orange.vode.fr.vode.image.PlayPositionTask;
import com.orange.vode.fr.vode.image.PlaybackSession;

import java.util.Objects;

/**
 * The player's timer messages: 1 hides the controls, 2 updates the progress every second while
 * the controls show, 3 reports the position to the server every minute while playing. Held while
 * the player is paused.
 */
class PlayerHandler extends PauseHandler {

    static final long PROGRESS_INTERVAL_MS = 1000;
    static final long TIMECODE_INTERVAL_MS = 60 * 1000;

    final HSSPlayerActivity activity;

    PlayerHandler(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    protected boolean shouldHandleMessage(Message msg) {
        // A hide or a refresh that comes due while paused is of no use after resume.
        return msg.what == 3;
    }

    @Override
    protected void onMessageProcessed(Message msg) {
        switch (msg.what) {
            case 1:
                activity.hideControls();
                break;
            case 2:
                activity.updateProgress();
                if (activity.controlsVisible) {
                    sendEmptyMessageDelayed(2, PROGRESS_INTERVAL_MS);
                }
                break;
            case 3:
                if (activity.player != null && activity.player.isPlaying()) {
                    new PlayPositionTask(Objects.requireNonNull(PlaybackSession.getInstance()), activity,
                            activity.player.getCurrentPosition()).execute();
                }
                removeMessages(3);
                sendEmptyMessageDelayed(3, TIMECODE_INTERVAL_MS);
                break;
            default:
                break;
        }
    }
}
