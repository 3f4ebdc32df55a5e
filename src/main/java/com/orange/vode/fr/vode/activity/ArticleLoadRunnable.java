/*
 * Reads a playback request from a broadcast intent, looks the article up in CatalogCache and
 * starts one of three paths. With remotePlayback set, it hides the loading view and posts a
 * DelayedPlaybackRunnable two seconds later. Otherwise it registers the terminal before fetching a
 * stream for VOD, or asks for a trailer URL. Each callback it creates reaches the activity through
 * this object's receiver field.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.RegisterTerminalTask;
import com.orange.vode.fr.vode.image.TrailerUrlTask;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Objects;

class ArticleLoadRunnable implements Runnable {

    final PlaybackBroadcastReceiver receiver;
    final Intent intent;

    ArticleLoadRunnable(PlaybackBroadcastReceiver broadcastReceiver, Intent broadcastIntent) {
        receiver = broadcastReceiver;
        intent = broadcastIntent;
    }

    @Override
    public void run() {
        // Missing extras default to false, and a missing position defaults to -1, which is passed
        // on unchanged (as the string "-1" on the local paths).
        Boolean remotePlayback = intent.getBooleanExtra("remotePlayback", false);
        Boolean vodPlayback = intent.getBooleanExtra("vodPlayback", false);
        String articleId = intent.getStringExtra("articleId");
        String playId = intent.getStringExtra("playId");
        long playbackPosition = intent.getLongExtra("playback_position", -1);
        // A null articleId or an article that is not cached leads to the error branch below, and
        // nothing is played.
        VodItem article = CatalogCache.getInstance().getCachedArticle(articleId);
        Logger.verbose("trying to load articleId:" + articleId + " article:" + article);

        if (article != null) {
            if (remotePlayback) {
                receiver.activity.hideLoading();
                // The 2000 ms delay is applied through the activity's playbackListener. On this
                // path the position stays a long, while both local paths convert it to a string.
                receiver.activity.playbackListener.postDelayed(new DelayedPlaybackRunnable(this, vodPlayback, article, playbackPosition), 2000);
            } else {
                String position = Long.toString(playbackPosition);
                if (vodPlayback) {
                    receiver.activity.hideLoading();
                    TerminalRegistrationCallback registrationCallback = new TerminalRegistrationCallback(this, article, position, playId);
                    // requireNonNull throws NullPointerException here if OfferRegistry has no
                    // instance, rather than passing null into the task.
                    new RegisterTerminalTask(Objects.requireNonNull(OfferRegistry.getInstance()), receiver.activity.getApplicationContext(), registrationCallback).execute();
                } else {
                    TrailerUrlTask urlTask = new TrailerUrlTask(Objects.requireNonNull(PlaybackSession.getInstance()), receiver.activity, new ProductCallback(this, article, position), playId);
                    urlTask.execute();
                }
            }
        } else {
            Logger.error("cast/playback failed cause article not found:" + articleId);
        }
    }
}
