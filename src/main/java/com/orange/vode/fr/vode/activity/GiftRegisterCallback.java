/*
 * Handles the result of registering the terminal for a gift. A failure goes to the activity's play
 * error handling; success broadcasts a playback request for the current article with the gift's
 * play id.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;

import com.orange.vode.fr.vode.image.PurchaseListener;

/**
 * The terminal is registered for a gift: the gift's video plays here.
 */
class GiftRegisterCallback implements PurchaseListener {

    final MainActivity activity;
    final String giftId;
    final String playId;

    GiftRegisterCallback(MainActivity main, String gift, String play) {
        activity = main;
        giftId = gift;
        playId = play;
    }

    @Override
    public void onRegisterTerminalFailed(String error) {
        // The loading message is hidden in both outcomes before anything else happens.
        activity.hideLoadingMessage();
        activity.handlePlayError(error, 0, null);
    }

    @Override
    public void onRegisterTerminalSuccess() {
        activity.hideLoadingMessage();
        // The extras mark the request as not remote and as VOD. The article id comes from
        // getCurrentArticle(), which must be non-null at this point.
        Intent intent = new Intent("cast_requested");
        intent.putExtra("remotePlayback", false);
        intent.putExtra("vodPlayback", true);
        intent.putExtra("articleId", activity.getCurrentArticle().getId());
        intent.putExtra("playId", playId);
        activity.sendBroadcast(intent);
    }
}
