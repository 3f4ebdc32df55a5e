/*
 * Continues the VOD path from ArticleLoadRunnable once terminal registration finishes. On success
 * it hides the loading message and starts a StreamUrlTask for the stored playId, whose result goes
 * to a PaymentCallback built from this object. On failure it hides the message and passes the
 * error to handlePlayError with code 2.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.PurchaseListener;
import com.orange.vode.fr.vode.image.StreamUrlTask;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Objects;

class TerminalRegistrationCallback implements PurchaseListener {

    final ArticleLoadRunnable loader;
    final VodItem article;
    /**
     * Holds the position as the string form of the long taken from the intent, which is "-1" when
     * the extra was absent.
     */
    final String position;
    final String playId;

    TerminalRegistrationCallback(ArticleLoadRunnable loadRunnable, VodItem element, String pos, String id) {
        loader = loadRunnable;
        article = element;
        position = pos;
        playId = id;
    }

    @Override
    public void onRegisterTerminalFailed(String error) {
        Logger.error("onRegisterTerminalFailed " + error);
        loader.receiver.activity.hideLoadingMessage();
        loader.receiver.activity.handlePlayError(error, 2, null);
    }

    @Override
    public void onRegisterTerminalSuccess() {
        loader.receiver.activity.hideLoadingMessage();
        Logger.info("onRegisterTerminalSuccess");
        StreamUrlTask streamUrlTask = new StreamUrlTask(Objects.requireNonNull(PlaybackSession.getInstance()), loader.receiver.activity, new PaymentCallback(this), playId);
        streamUrlTask.execute();
    }
}
