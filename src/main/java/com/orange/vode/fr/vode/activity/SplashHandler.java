/*
 * On message 1, leaves the splash screen: it starts the activity's mainIntent with a fade
 * transition and finishes the splash activity. Every other message code is ignored.
 */
package com.orange.vode.fr.vode.activity;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

    final SplashActivity activity;

    SplashHandler(SplashActivity splash) {
        activity = splash;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                activity.startActivity(activity.mainIntent);
                // Called right after startActivity so the fade animations apply to this
                // transition.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
