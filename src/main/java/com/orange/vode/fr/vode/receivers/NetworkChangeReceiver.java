package com.orange.vode.fr.vode.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for CONNECTIVITY_ACTION by the player: when the active network is a connected
 * mobile one, its listener is warned.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private NetworkChangeListener listener;

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (listener != null && info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            listener.onMobileDataWarning();
        }
    }
}
