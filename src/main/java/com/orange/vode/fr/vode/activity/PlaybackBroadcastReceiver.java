/*
 * For each non-null intent it receives, hands a new ArticleLoadRunnable to the activity's
 * playbackListener through postTask, instead of doing the lookup and playback start inside
 * onReceive.
 */
package com.orange.vode.fr.vode.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackBroadcastReceiver extends BroadcastReceiver {

    final AbstractActivity activity;

    PlaybackBroadcastReceiver(AbstractActivity abstractActivity) {
        activity = abstractActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            activity.playbackListener.postTask(new ArticleLoadRunnable(this, intent));
        }
    }
}
