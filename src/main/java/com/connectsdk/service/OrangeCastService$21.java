/*
 * Connection step that refreshes the cached volume level and mute state from the media player
 * status. It then pushes those values to every listener of each subscription whose target is
 * exactly "volume" or "mute", and skips other targets.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.URLServiceSubscription;

class OrangeCastService$21 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;

    OrangeCastService$21(OrangeCastService service) {
        this.service = service;
    }

    @Override
    public void onConnected() {
        try {
            service.currentVolumeLevel = (float) service.mMediaPlayer.getStatus().getVolume();
            service.currentMuteStatus = service.mMediaPlayer.getStatus().isMuted();
        } catch (IllegalStateException e) {
            // If the status cannot be read, both cached fields keep their previous values, and
            // those old values are still posted below.
            e.printStackTrace();
        }

        // The size check only skips the loop, because an empty list would post nothing either way.
        if (service.subscriptions.size() > 0) {
            for (URLServiceSubscription subscription : service.subscriptions) {
                if (subscription.getTarget().equals("volume")) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        Util.postSuccess(subscription.getListeners().get(i),
                                service.currentVolumeLevel);
                    }
                } else if (subscription.getTarget().equals("mute")) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        Util.postSuccess(subscription.getListeners().get(i),
                                service.currentMuteStatus);
                    }
                }
            }
        }
    }
}
