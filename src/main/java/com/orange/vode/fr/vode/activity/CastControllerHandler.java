/*
 * Closes VODECastControllerActivity when a message whose what is 10 arrives; every other message
 * code has no effect.
 */
package com.orange.vode.fr.vode.activity;

import android.os.Handler;
import android.os.Message;

import com.android.toolbox.Logger;

class CastControllerHandler extends Handler {

    final VODECastControllerActivity activity;

    CastControllerHandler(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 10) {
            Logger.verbose("closing activity");
            activity.finish();
        }
    }
}
