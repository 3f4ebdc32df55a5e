/*
 * Receives the current playback position from the cast device and rebroadcasts it as a
 * "cast_requested" intent. The extras use the same keys that ArticleLoadRunnable reads. Because
 * remotePlayback is always false here, that receiver takes a local path: terminal registration and
 * stream for "TVOD", and a trailer for any other type.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.android.toolbox.Logger;

class PlaybackPositionListener implements MediaControl.PositionListener {

    final RouteChooserCallback routeChooser;
    final String articleId;
    final String playId;
    final String videoType;

    PlaybackPositionListener(RouteChooserCallback callback, String article, String play, String video) {
        routeChooser = callback;
        articleId = article;
        playId = play;
        videoType = video;
    }

    public void broadcastPlaybackPosition(Long pos) {
        long position = pos.intValue();
        Intent intent = new Intent("cast_requested");
        intent.putExtra("remotePlayback", false);
        intent.putExtra("articleId", articleId);
        intent.putExtra("playId", playId);
        intent.putExtra("playback_position", position);
        // A null videoType, or any value other than "TVOD", gives false and leads to the trailer
        // path.
        intent.putExtra("vodPlayback", videoType != null && videoType.equals("TVOD"));
        routeChooser.activity.sendBroadcast(intent);
    }

    @Override
    public void onError(ServiceCommandError error) {
        Logger.debug("error getting position : " + error);
    }

    @Override
    public void onSuccess(Object object) {
        // The result is cast to Long, so a result of any other type throws ClassCastException.
        broadcastPlaybackPosition((Long)object);
    }
}
