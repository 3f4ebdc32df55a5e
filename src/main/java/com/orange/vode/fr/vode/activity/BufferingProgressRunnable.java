/*
 * Shows or hides the player activity's buffering spinner and status text for one progress value.
 * At 100 or more, both views are hidden. Below 100, both are shown with a "buffering... N%" label.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

class BufferingProgressRunnable implements Runnable {

    final HSSPlayerActivity activity;
    final int progress;

    BufferingProgressRunnable(final HSSPlayerActivity activity,
                              final int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // For example, 42 shows "buffering... 42%", while 100 or 130 hides both views; there is no
        // lower bound, so any value under 100 is shown as it is.
        if(progress >= 100) {
            activity.spinner.setVisibility(View.INVISIBLE);
            activity.statusView.setVisibility(View.INVISIBLE);
        }
        else {
            activity.spinner.setVisibility(View.VISIBLE);
            activity.statusView.setVisibility(View.VISIBLE);
            activity.statusView.setText("buffering... " + progress + "%");
        }
    }

}
