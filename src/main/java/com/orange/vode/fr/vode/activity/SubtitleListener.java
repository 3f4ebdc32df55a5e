/*
 * Receives the player's subtitle events and never touches the view from the callback itself. Each
 * event posts a SubtitleTextRunnable to activity.handler, so show and hide calls are applied in
 * the order they were posted.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgySubtitle;

/**
 * Shows the player's subtitles in the subtitle view.
 */
class SubtitleListener implements LgyPlayer.OnSubtitleEventListener {

    final HSSPlayerActivity activity;

    SubtitleListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onShowSubtitle(LgySubtitle subtitle) {
        // Only the subtitle's text is carried over; the LgySubtitle object is not kept.
        activity.handler.post(new SubtitleTextRunnable(activity, subtitle.getText()));
    }

    @Override
    public void onHideSubtitle(int id) {
        // The id is ignored, so any hide event clears whatever text is shown.
        activity.handler.post(new SubtitleTextRunnable(activity, null));
    }

    /**
     * Sets the subtitle text on the main thread; null hides it.
     */
    static class SubtitleTextRunnable implements Runnable {

        final HSSPlayerActivity activity;
        final String text;

        SubtitleTextRunnable(HSSPlayerActivity player, String subtitle) {
            activity = player;
            text = subtitle;
        }

        @Override
        public void run() {
            activity.subtitleView.setText(text);
            // INVISIBLE hides the line but keeps its space in the layout.
            activity.subtitleView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
