package com.orange.vode.fr.vode.receivers;

/**
 * Told by NetworkChangeReceiver when the device goes on mobile data.
 */
public interface NetworkChangeListener {
    void onMobileDataWarning();
}
