package com.orange.vode.fr.vode.activity;

import com.connectsdk.device.ConnectableDevice;
import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl;

/**
 * Follows the cast connection for an activity: when a device connects or goes away, the menu is
 * rebuilt so the cast icon shows the new state.
 */
class CastConsumerAdapter extends VideoCastConsumerImpl {

    final AbstractActivity activity;

    CastConsumerAdapter(AbstractActivity abstractActivity) {
        activity = abstractActivity;
    }

    @Override
    public void a() {
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void b(ConnectableDevice device) {
        activity.supportInvalidateOptionsMenu();
    }
}
