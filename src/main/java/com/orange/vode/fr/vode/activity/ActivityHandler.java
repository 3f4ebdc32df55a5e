/*
 * A MessageHandler tied to an AbstractActivity: it answers true to shouldHandleMessage for every
 * message and does nothing in onMessageProcessed.
 */
package com.orange.vode.fr.vode.activity;

import android.os.Message;

import com.android.toolbox.async.MessageHandler;

class ActivityHandler extends MessageHandler {

    final AbstractActivity activity;

    ActivityHandler(AbstractActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected boolean shouldHandleMessage(Message msg) {
        return true;
    }

    @Override
    protected void onMessageProcessed(Message msg) {
    }
}
