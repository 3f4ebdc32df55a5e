package com.orange.authentication.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the shared client's idle connections when the network changes, since they may belong
 * to the network that went away.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    private final Manager mManager;

    ConnectivityReceiver(Manager manager) {
        mManager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mManager.closeIdleConnections();
    }
}
