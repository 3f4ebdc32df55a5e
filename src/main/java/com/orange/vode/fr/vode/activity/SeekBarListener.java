package com.orange.vode.fr.vode.activity;

import android.widget.SeekBar;

/**
 * The player's seek bar (0 to 1000 of the duration): the controls stay up while dragging, and
 * the player moves to the chosen point when the bar is let go.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final HSSPlayerActivity activity;

    SeekBarListener(HSSPlayerActivity player) {
        activity = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.showControls(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.player != null && activity.duration > 0) {
            long position = activity.duration * seekBar.getProgress() / seekBar.getMax();
            activity.player.seekTo(position);
            activity.currentPosition = position;
        }
        activity.showControls(3000);
    }
}
