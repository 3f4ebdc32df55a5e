/*
 * Carries the article, playback type and position captured by ArticleLoadRunnable, then runs later
 * through the activity's playbackListener. It hides the loading message first and then starts VOD
 * or trailer playback at the stored position.
 */
package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.model.VodItem;

class DelayedPlaybackRunnable implements Runnable {

    final ArticleLoadRunnable loader;
    final Boolean vodPlayback;
    final VodItem article;
    final long position;

    DelayedPlaybackRunnable(ArticleLoadRunnable loadRunnable, Boolean vod, VodItem element, long pos) {
        loader = loadRunnable;
        vodPlayback = vod;
        article = element;
        position = pos;
    }

    @Override
    public void run() {
        loader.receiver.activity.hideLoadingMessage();
        if (vodPlayback) {
            loader.receiver.activity.playVodAt(article, position);
        } else {
            loader.receiver.activity.playTrailerAt(article, position);
        }
    }
}
