/*
 * Drives the cast controller's seek bar. Only user drags update startText, with the result of
 * Utils.a for the progress. Releasing the bar hands its progress to castManager.j.
 */
package com.orange.vode.fr.vode.activity;

import android.widget.SeekBar;

/**
 * The cast controller's seek bar: the position shows while dragging, and the cast media moves
 * there when the bar is let go.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final VODECastControllerActivity activity;

    SeekBarChangeListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates leave the text alone.
        if (fromUser) {
            activity.startText.setText(com.google.android.libraries.cast.companionlibrary.a.Utils.a(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // The bar's progress value is passed to castManager.j without any scaling.
            activity.castManager.j(seekBar.getProgress());
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
            // Either connection exception is only logged, so the bar stays where it was dropped.
            com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.TAG, "Failed to seek", e);
        }
    }
}
